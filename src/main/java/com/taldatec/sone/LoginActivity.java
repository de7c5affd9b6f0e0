/*
 * Runs the phone-and-password sign-in screen. It pre-fills the last cached account, checks the
 * input locally, then posts the phone and an MD5 digest of the password to the user/login
 * endpoint. On success it caches the returned user and the credentials, opens MainActivity and
 * finishes itself. One click handler routes the register, login, forgot-password and two clear
 * buttons. A text watcher on each field keeps that field's clear button visible only while the
 * field has text.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.UserInfoParser;
import com.taldatec.sone.model.UserInfo;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;

public class LoginActivity extends MonitorRegistActivity implements
        View.OnClickListener {
    private final String TAG = LoginActivity.class.getSimpleName();
    private final int mRequestCodeForForgetPwd = 0;

    private EditText mEtPhone;
    private EditText mEtPwd;

    private SharedPreferencesUtil mSharedPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must exist before the cached account is read below and before any login callback, which
        // writes the account and digest through it.
        mSharedPreferencesUtil = new SharedPreferencesUtil(this);
        initView();
        String loginAccount = mSharedPreferencesUtil.getCacheData(SharedPreferencesUtil.Key.LOGIN_ACCOUNT);
        // initView has already attached the text watchers, so setting the cached account here also
        // shows the phone clear button when the value is non-empty.
        mEtPhone.setText(loginAccount);

        // Puts the cursor after the pre-filled text instead of at position 0.
        mEtPhone.setSelection(mEtPhone.length());
    }

    private void initView() {
        mEtPhone = (EditText) findViewById(R.id.etPhone_activity_login);
        mEtPwd = (EditText) findViewById(R.id.etPwd_activity_login);
        findViewById(R.id.ivBack_common_title).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("登录");
        findViewById(R.id.tvRegist_login_activity).setOnClickListener(this);
        findViewById(R.id.btnLogin_activity_login).setOnClickListener(this);
        findViewById(R.id.tvForgetPwd_login_activity).setOnClickListener(this);

        View vClearPhone = findViewById(R.id.ivPhoneClear_activity_login);
        View vClearPwd = findViewById(R.id.ivPwdClear_activity_login);
        mEtPhone.addTextChangedListener(new MyTextWatcher(vClearPhone));
        mEtPwd.addTextChangedListener(new MyTextWatcher(vClearPwd));
        vClearPhone.setOnClickListener(this);
        vClearPwd.setOnClickListener(this);
    }

    /**
     * One instance per field, each bound to that field's clear icon; only onTextChanged does any
     * work.
     */
    public class MyTextWatcher implements TextWatcher {
        private View mClearView;

        public MyTextWatcher(View clearView) {
            this.mClearView = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hidden icons use INVISIBLE rather than GONE, so the field's layout does not shift as
            // the icon toggles.
            if (TextUtils.isEmpty(s)) {
                mClearView.setVisibility(View.INVISIBLE);
            } else {
                mClearView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    public void onClick(View v) {
        // Applied before the id dispatch, so the same throttling covers every button routed
        // through this handler, and the flag below is reset on any of those clicks.
        ViewClickDelayUtil.clickDelay(this, v);
        Global.mKickOut = false;
        if (v.getId() == R.id.tvRegist_login_activity) {
            Intent intent = new Intent(this, RegistActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnLogin_activity_login) {
            login();
        } else if (v.getId() == R.id.tvForgetPwd_login_activity) {
            Intent intent = new Intent(this, ForgetPwdActivity.class);
            startActivityForResult(intent, mRequestCodeForForgetPwd);
        } else if (v.getId() == R.id.ivPhoneClear_activity_login) {
            // Clearing the text fires the watcher, which hides this field's clear icon; focus then
            // returns to the emptied field.
            mEtPhone.getText().clear();
            mEtPhone.requestFocus();
        } else if (v.getId() == R.id.ivPwdClear_activity_login) {
            mEtPwd.getText().clear();
            mEtPwd.requestFocus();
        }

    }

    private void login() {
        // The current user is cleared on every login attempt, even one that then fails the local
        // checks below.
        Global.clearCurrentLoginUser();
        String phone = mEtPhone.getText().toString().trim();
        // Checks run in order and stop at the first failure, each showing a toast and focusing the
        // offending field: empty phone, phone not matching Global.RegExp.PHONE, empty password,
        // password under 6 characters, then password not matching Global.RegExp.PWD.
        if (TextUtils.isEmpty(phone)) {
            SToast.makeText(this, "请输入手机号", SToast.LENGTH_SHORT).show();
            mEtPhone.requestFocus();
        } else if (!StringUtils.regExpVerify(phone, Global.RegExp.PHONE)) {
            SToast.makeText(this, "手机号输入不正确", SToast.LENGTH_SHORT).show();
            mEtPhone.requestFocus();
        } else {
            String pwd = mEtPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                SToast.makeText(this, "请输入密码", SToast.LENGTH_SHORT).show();
                mEtPwd.requestFocus();
            } else if (pwd.length() < 6) {
                SToast.makeText(this, "请输入的密码长度在6到32之间", SToast.LENGTH_SHORT)
                        .show();
                mEtPwd.requestFocus();
            } else if (!StringUtils.regExpVerify(pwd, Global.RegExp.PWD)) {
                SToast.makeText(this, "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的",
                        SToast.LENGTH_LONG).show();
                mEtPwd.requestFocus();
            } else {
                HttpRequest httpRequest = new HttpRequest(this);
                httpRequest.addBodyParam("phone", phone);
                // The trimmed password goes out only as its MD5 digest.
                httpRequest.addBodyParam("password", MD5Utils.getMD5(pwd));

                showProgressDialog("正在登录");

                httpRequest.exec("user/login", new HttpRequest.OnCallbackListener() {

                    @Override
                    public void onCallback(String data, int status, String error) {
                        // The dialog is dismissed first, so it closes whatever the outcome of the
                        // response checks.
                        dismissProgressDialog();
                        if (doDefaultCallback(data, status, error)) {
                            UserInfoParser parser = new UserInfoParser(data);
                            // Code 1 shows the unknown-error message, code 2 continues to the
                            // account check, and any other code takes no further action here.
                            int code = doDefaultParser(parser);
                            if (code == 1) {
                                SToast.makeText(LoginActivity.this,
                                        R.string.unknow_error,
                                        SToast.LENGTH_SHORT).show();
                            } else if (code == 2) {
                                // A body status of "1" blocks entry with the user-not-usable
                                // message; any other status, including null, counts as a usable
                                // account.
                                if ("1".equals(parser.data.body.status)) {
                                    SToast.makeText(LoginActivity.this,
                                            getString(R.string.user_not_useable),
                                            SToast.LENGTH_SHORT).show();
                                } else {
                                    UserInfo userInfo = parser.data.body;
                                    // The token arrives in the response header, so it is copied
                                    // onto the body object before that object is serialized as the
                                    // current login user.
                                    userInfo.token = parser.data.header.token;
                                    // 将用户信息缓存在本地
                                    new SerializableDataUtil<UserInfo>()
                                            .serializableObj(
                                                    userInfo,
                                                    SharedPreferencesUtil.Key.Current_Login_user);

                                    // Called only after the user object has been written under
                                    // Current_Login_user.
                                    Global.refreshLoginUser();
                                    // Caching the account is what lets onCreate pre-fill the phone
                                    // field next time.
                                    mSharedPreferencesUtil.cacheData(
                                            SharedPreferencesUtil.Key.LOGIN_ACCOUNT, phone);

                                    mSharedPreferencesUtil.cacheData(
                                            SharedPreferencesUtil.Key.LOGIN_PWD, MD5Utils.getMD5(pwd));

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so pressing back from
                                    // MainActivity does not return here.
                                    finish();
                                }
                            }
                        }
                    }

                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
