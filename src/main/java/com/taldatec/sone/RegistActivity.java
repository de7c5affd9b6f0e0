/*
 * Runs the first registration screen: it validates a phone number, asks the server to send an SMS
 * code, and verifies that code before passing the phone and password to RegistActivity2. A resend
 * countdown is kept in the shared static Global.mSortMsgSecond and advanced one tick per second by
 * mHandler, so a recreated screen continues it. Codes in SMS delivered to onReceiveMessage can
 * fill the code field automatically. Pressing Next runs nextStep's local checks first, then
 * checkCode's server request, and only a successful check opens the next screen.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;

/**
 * 注册第一步
 *
 */

public class RegistActivity extends MonitorRegistActivity implements View.OnClickListener {
    private final String TAG = RegistActivity.class.getSimpleName();

    private EditText mEtPhone;
    private EditText mEtPwd;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private ImageView mIvShowPwd;
    private CheckBox mChkBoxProtocol;

    @Override
    protected void onReceiveMessage(String from, String msg) {
        // getVerCode receives the sender, a fixed sender string and the body; only a non-empty
        // result is written into the field, with the cursor moved to its end.
        String code = getVerCode(from, "1065905732052641093", msg);
        if (!TextUtils.isEmpty(code)) {
            mEtCode.setText(code);
            mEtCode.setSelection(mEtCode.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();

        // A positive count means an earlier instance's countdown is still running, so the send
        // button stays disabled and ticking resumes; the label keeps its layout text until the
        // first tick a second later.
        if (Global.mSortMsgSecond > 0) {
            mTvGetCode.setEnabled(false);
            beginTimer();
        }
    }

    private void initView() {
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle_common_title)).setText("注册");

        mEtPhone = findViewById(R.id.etPhone_activity_regist);
        mEtPwd = findViewById(R.id.etPwd_activity_regist);

        mEtCode = findViewById(R.id.etCode_activity_regist);
        mTvGetCode = findViewById(R.id.tvGetCode_activity_regist);
        mTvGetCode.setOnClickListener(this);

        findViewById(R.id.btnNext_activity_regist).setOnClickListener(this);

        mIvShowPwd = findViewById(R.id.ivShowPwd_activity_regist);
        mIvShowPwd.setOnClickListener(this);

        findViewById(R.id.tvProtocol_activity_regist).setOnClickListener(this);

        mChkBoxProtocol = findViewById(R.id.chkBoxProtocol_activity_regist);
    }

    /**
     * Each what=0 message is one countdown tick. Ticks arriving once the screen is finishing are
     * dropped entirely, so a closing screen neither touches views nor decrements the shared
     * counter.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (!isFinishing()) {
                super.dispatchMessage(msg);

                if (msg.what == 0) {
                    // Starting from 60: the first tick shows "60s后获取" and leaves 59, the tick at 1
                    // shows "1s后获取" and leaves 0, and the next tick re-enables the button, so a
                    // new request becomes possible after 61 ticks.
                    if (Global.mSortMsgSecond <= 0) {
                        mTvGetCode.setText("获取验证码");
                        mTvGetCode.setEnabled(true);
                    } else {
                        mTvGetCode.setText(Global.mSortMsgSecond + "s后获取");
                        Global.mSortMsgSecond--;
                        beginTimer();
                    }
                }
            }
        }
    };

    /**
     * Schedules a single tick one second out; the handler chains each following tick, so a second
     * pending chain would make the count fall twice per second.
     */
    private void beginTimer() {
        Message msg = new Message();
        msg.what = 0;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 倒计时由新打开的界面接着走（如旋转屏幕后），这里停掉本界面的计时
        mHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        ViewClickDelayUtil.clickDelay(this, v);

        if (v.getId() == R.id.ivBack_common_title) {
            finish();
        } else if (v.getId() == R.id.tvGetCode_activity_regist) {
            String phone = mEtPhone.getText().toString().trim();
            // The phone is matched against Global.RegExp.PHONE before any request; a mismatch only
            // shows a toast and focuses the phone field.
            if (!StringUtils.regExpVerify(phone, Global.RegExp.PHONE)) {
                SToast.makeText(this, "手机号输入不正确", SToast.LENGTH_SHORT).show();
                mEtPhone.requestFocus();
            } else {
                codeSend(phone);
            }
        } else if (v.getId() == R.id.btnNext_activity_regist) {
            // The agreement box must be checked before any of nextStep's own checks run.
            if (!mChkBoxProtocol.isChecked())
                SToast.makeText(this, "对不起，请同意使用协议！", SToast.LENGTH_SHORT).show();
            else
                nextStep();
        } else if (v.getId() == R.id.ivShowPwd_activity_regist) {
            // The view tag holds the password state: null means hidden and the empty string means
            // shown. Each click flips it, swaps the transformation and icon, and puts the cursor
            // back at the end of the text.
            if (v.getTag() == null) {
                mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mEtPwd.setSelection(mEtPwd.length());
                mEtPwd.requestFocus();

                v.setTag("");// 密码可见
                mIvShowPwd.setImageResource(R.drawable.showpwd_icon_on);
            } else {
                mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mEtPwd.setSelection(mEtPwd.length());
                mEtPwd.requestFocus();

                v.setTag(null);// 隐藏密码
                mIvShowPwd.setImageResource(R.drawable.showpwd_icon);
            }
        } else if (v.getId() == R.id.tvProtocol_activity_regist) {
            Intent intent = new Intent(this, Html5Activity.class);
            intent.putExtra("title", "使用协议");
            intent.putExtra("url", "file:///android_asset/agreement.html");
            startActivity(intent);
        }
    }

    /**
     * type 短信验证码类型,注册一律为3
     */
    private void codeSend(String phone) {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("phone", phone);
        httpRequest.addBodyParam("type", "3");
        // Sends the phone with type 3 to code/send.
        httpRequest.exec("code/send", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int code, String errorMsg) {
                if (doDefaultCallback(data, code, errorMsg)) {
                    SimpleParser simpleParser = new SimpleParser(data);
                    code = doDefaultParser(simpleParser);
                    // The countdown starts only after doDefaultCallback accepts the response and
                    // doDefaultParser returns non-zero. The code field is then cleared and focused
                    // for the new SMS.
                    if (code != 0) {
                        mTvGetCode.setEnabled(false);
                        // Setting the shared counter drives this label and also lets a recreated
                        // screen resume in onCreate.
                        Global.mSortMsgSecond = 60;
                        beginTimer();
                        Toast.makeText(RegistActivity.this, "短信已下发，请注意查收", Toast.LENGTH_SHORT).show();
                        mEtCode.getText().clear();
                        mEtCode.requestFocus();
                    }
                }
            }
        });
    }

    private void nextStep() {
        // Checks run in a fixed order (phone, password present, password length, password
        // characters, code present, code length). The first failure shows a toast, focuses its
        // field and returns, so one tap shows at most one message.
        String phone = mEtPhone.getText().toString().trim();
        if (!StringUtils.regExpVerify(phone, Global.RegExp.PHONE)) {
            SToast.makeText(this, "手机号输入不正确", SToast.LENGTH_SHORT).show();
            mEtPhone.requestFocus();
            return;
        }

        String pwd = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            SToast.makeText(this, "请输入密码", SToast.LENGTH_SHORT).show();
            mEtPwd.requestFocus();
            return;
        }
        // Example: "abc12" has length 5 and stops here, before the Global.RegExp.PWD character
        // check.
        if (pwd.length() < 6) {
            SToast.makeText(this, "请输入的密码长度在6到32之间", SToast.LENGTH_SHORT).show();
            mEtPwd.requestFocus();
            return;
        }
        if (!StringUtils.regExpVerify(pwd, Global.RegExp.PWD)) {
            SToast.makeText(this, "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的", SToast.LENGTH_LONG).show();
            mEtPwd.requestFocus();
            return;
        }

        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            SToast.makeText(this, "请输入验证码", SToast.LENGTH_SHORT).show();
            mEtCode.requestFocus();
            return;
        }
        if (code.length() < 6) {
            SToast.makeText(this, "验证码输入不正确", SToast.LENGTH_SHORT).show();
            mEtCode.requestFocus();
            return;
        }

        checkCode(phone, code);
    }

    /**
     * 验证短信反馈码是否为本次所发。
     */
    private void checkCode(final String phone, String activeCode) {
        // The phone is captured as a final parameter for the callback, while the password is read
        // from the field only when the response arrives.
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("phone", phone);
        httpRequest.addBodyParam("activeCode", activeCode);
        httpRequest.addBodyParam("type", "3");
        httpRequest.exec("code/check", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String data, int code, String errorMsg) {
                if (doDefaultCallback(data, code, errorMsg)) {
                    SimpleParser simpleParser = new SimpleParser(data);
                    code = doDefaultParser(simpleParser);
                    // A non-zero parser result opens RegistActivity2 without finishing this
                    // screen, so Back returns here.
                    if (code != 0) {
                        Intent intent = new Intent(RegistActivity.this, RegistActivity2.class);
                        intent.putExtra("phone", phone);
                        // Sends the trimmed value that nextStep checked.
                        intent.putExtra("pwd", mEtPwd.getText().toString().trim());
                        startActivity(intent);
                    }
                }
            }
        });
    }

}
