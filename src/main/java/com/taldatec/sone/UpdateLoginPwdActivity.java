/*
 * Lets the user change the login password. Submit checks the fields in order and stops at the
 * first problem, showing a toast and focusing that field. It then sends MD5 hashes of the old and
 * new passwords. On success it caches the new hash under LOGIN_PWD, which is the value
 * SplashActivity's auto login reads, and closes the screen.
 */
package com.taldatec.sone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;

public class UpdateLoginPwdActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "UpdateLoginPwdActivity";

    private EditText mEtOldPwd;//旧密码
    private EditText mEtNewPwd1;//新密码
    private EditText mEtNewPwd2;//重复密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_loginpwd);

        initView();
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("修改登录密码");

        mEtOldPwd = (EditText) findViewById(R.id.etOldPwd_activity_update_loginpwd);
        mEtNewPwd1 = (EditText) findViewById(R.id.etNewPwd1_activity_update_loginpwd);
        mEtNewPwd2 = (EditText) findViewById(R.id.etNewPwd2_activity_update_loginpwd);
        findViewById(R.id.btnSubmit_activity_update_loginpwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this,v);
        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.btnSubmit_activity_update_loginpwd) {
            submit();
        }
    }

    /**
     * The checks run in order: old password not empty, new password not empty and at least 6
     * characters, new password matching Global.RegExp.PWD, repeat not empty and equal to the new
     * password.
     */
    private void submit() {
        final String oldPwd = mEtOldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            SToast.makeText(this, "原密码不能为空", SToast.LENGTH_SHORT).show();
            mEtOldPwd.requestFocus();
            return;
        }
        final String newPwd1 = mEtNewPwd1.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd1)) {
            SToast.makeText(this, "新密码不能为空", SToast.LENGTH_SHORT).show();
            mEtNewPwd1.requestFocus();
            return;
        } else if (newPwd1.length()<6){
            SToast.makeText(this, "请输入的密码长度在6到32之间", SToast.LENGTH_SHORT).show();
            mEtNewPwd1.requestFocus();
            // Moving the cursor to the end lets the user keep typing after the current text.
            mEtNewPwd1.setSelection(mEtNewPwd1.length());
            return;
        }else{
            if (!StringUtils.regExpVerify(newPwd1, Global.RegExp.PWD)) {
                SToast.makeText(this, "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的", SToast.LENGTH_LONG).show();
                mEtNewPwd1.requestFocus();
                mEtNewPwd1.setSelection(mEtNewPwd1.length());
                return;
            }
        }
        String newPwd2 = mEtNewPwd2.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd2)) {
            SToast.makeText(this, "重复密码不能为空", SToast.LENGTH_SHORT).show();
            mEtNewPwd2.requestFocus();
            return;
        } else if (!newPwd2.equals(newPwd1)) {
            SToast.makeText(this, "两次密码输入不一致，请重新输入", SToast.LENGTH_SHORT).show();
            mEtNewPwd2.requestFocus();
            // The whole repeat field is selected, so the next input replaces it.
            mEtNewPwd2.setSelection(0, mEtNewPwd2.length());
            return;
        }

        HttpRequest httpRequest = new HttpRequest(this);
        // Both passwords are sent as MD5 hashes, never as the typed text.
        httpRequest.addBodyParam("oldPassword", MD5Utils.getMD5(oldPwd));
        httpRequest.addBodyParam("password", MD5Utils.getMD5(newPwd1));
        httpRequest.exec("user/modpassword", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int what, String errMsg) {
                if (doDefaultCallback(result, what, errMsg)) {
                    SimpleParser parser = new SimpleParser(result);
                    int ret = doDefaultParser(parser);
                    // Any result other than 0 counts as success. The new hash is cached only then,
                    // so a failed change leaves the stored auto-login password as it was.
                    if (ret != 0) {
                        SharedPreferencesUtil util = new SharedPreferencesUtil(UpdateLoginPwdActivity.this);
                        util.cacheData(SharedPreferencesUtil.Key.LOGIN_PWD, MD5Utils.getMD5(newPwd1));//记录登录密码的MD5，用于下次自动登录
                        SToast.makeText(UpdateLoginPwdActivity.this, "密码修改成功", SToast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
    }
}
