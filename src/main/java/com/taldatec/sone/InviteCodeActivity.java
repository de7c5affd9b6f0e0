/*
 * Follows registration: lets the new user optionally submit an invitation code and a salesman's
 * phone number, then signs them in. The user id, phone and password come from intent extras.
 * Submit sends the code and phone with the user id and, on a nonzero parse result, goes on to
 * skip, which back and skip also call directly. skip logs in with the phone and an MD5 hash of the
 * password; on success the user, with its header token, is stored and MainActivity opens, and on
 * any other outcome the account and hash are cached and LoginActivity opens instead.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.http.UserInfoParser;
import com.taldatec.sone.model.UserInfo;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.StringUtils;

public class InviteCodeActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "InviteCodeActivity";
    /**
     * From the userId extra; sent with the invite code so the server can tie the code to this
     * account.
     */
    private String mUserId;

    private EditText mEtCode;
    private EditText mEtPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        mUserId = getIntent().getStringExtra("userId");
        initView();
    }

    private void initView(){
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("注册");
        mEtCode = (EditText)findViewById(R.id.etCode_activity_invite_code);
        mEtPhone = (EditText)findViewById(R.id.etPhone_activity_invite_code);
        findViewById(R.id.btnSubmit_activity_invite_code).setOnClickListener(this);
        findViewById(R.id.btnSkip_activity_invite_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back does not just close the screen; like the skip button it logs the user in.
        if(v.getId() == R.id.ivBack_common_title){
            skip();
        }else if(v.getId() == R.id.btnSkip_activity_invite_code){
            skip();
        }else if(v.getId() == R.id.btnSubmit_activity_invite_code){
            String strCode = mEtCode.getText().toString().trim();
            String strPhone = mEtPhone.getText().toString().trim();
            // An empty phone passes because the salesman phone is optional, and only a non-empty
            // one is checked against the pattern; the invite code is not checked and may be sent
            // empty.
            if(!TextUtils.isEmpty(strPhone) && !StringUtils.regExpVerify(strPhone, Global.RegExp.PHONE)) {  //11-digit mobile number starting with 13/14/15/17/18
                SToast.makeText(this, "请输入有效手机号码", SToast.LENGTH_SHORT).show();
                mEtPhone.requestFocus();
            }else {
                HttpRequest hr = new HttpRequest(this);
                hr.addBodyParam("userId",mUserId);
                hr.addBodyParam("introduceCode", strCode);
                hr.addBodyParam("salesmanPhone", strPhone);
                showProgressDialog(getString(R.string.loading));
                hr.exec("user/introducecode", new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int status, String error) {
                        dismissProgressDialog();
                        if (doDefaultCallback(data, status, error)) {
                            SimpleParser sp = new SimpleParser(data);
                            int result = doDefaultParser(sp);
                            // A result of 0 leaves the user on this screen; any other value moves
                            // on to login.
                            if (result != 0) {
                                skip();
                            }
                        }
                    }
                });
            }
        }
    }

    private void skip(){
        HttpRequest hr = new HttpRequest(this);
        // Read from the intent on each call and held final so the callback below can use them.
        final String phone = getIntent().getStringExtra("phone");
        final String pwd = getIntent().getStringExtra("pwd");
        hr.addBodyParam("phone", phone);
        // Only the MD5 hash is sent, and the same hash is what gets cached on both paths below.
        hr.addBodyParam("password", MD5Utils.getMD5(pwd));
        showProgressDialog("正在登录");
        hr.exec("user/login", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (doDefaultCallback(data, status, error)) {
                    UserInfoParser uip = new UserInfoParser(data);
                    int result = doDefaultParser(uip);
                    if (result == 1) {
                        // After this toast control falls through to the failure path below, so
                        // LoginActivity still opens.
                        SToast.makeText(InviteCodeActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
                    } else if (result == 2) {
                        UserInfo ui = uip.data.body;
                        // The token arrives in the response header, so it is copied onto the user
                        // object before that object is serialized.
                        ui.token = uip.data.header.token;

                        SerializableDataUtil serializableDataUtil = new SerializableDataUtil();
                        serializableDataUtil.serializableObj(ui, SharedPreferencesUtil.Key.Current_Login_user);
                        // Runs only after the user has been written.
                        Global.refreshLoginUser();

                        SharedPreferencesUtil spu = new SharedPreferencesUtil(InviteCodeActivity.this);
                        spu.cacheData(SharedPreferencesUtil.Key.LOGIN_ACCOUNT, phone);
                        spu.cacheData(SharedPreferencesUtil.Key.LOGIN_PWD, MD5Utils.getMD5(pwd));

                        Intent intent = new Intent(InviteCodeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Without this return control would fall through into the failure path and
                        // also open LoginActivity.
                        return;
                    }
                }

                // Login failed: keep the credentials and continue on the login screen
                SharedPreferencesUtil spu = new SharedPreferencesUtil(InviteCodeActivity.this);
                // Reached when doDefaultCallback returns false or the parse result is anything but
                // 2.
                spu.cacheData(SharedPreferencesUtil.Key.LOGIN_ACCOUNT, phone);
                spu.cacheData(SharedPreferencesUtil.Key.LOGIN_PWD, MD5Utils.getMD5(pwd));
                Intent intent = new Intent(InviteCodeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
