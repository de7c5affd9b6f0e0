/*
 * Lets a user reset a password: they request an SMS code for a phone number, then enter that code
 * and a new password twice, and the new password is sent as an MD5 hash to "user/forgetpassword".
 * The resend countdown lives in the static Global.mSortMsgSecond. mHandler decrements it once a
 * second and reschedules itself, so a newly opened instance resumes a countdown still running from
 * an earlier one. onReceiveMessage fills the code field from an incoming SMS.
 */
package com.taldatec.sone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.StringUtils;
import com.taldatec.sone.util.ViewClickDelayUtil;

/**
 * 找回密码
 */
public class ForgetPwdActivity extends MonitorSMSActivity implements View.OnClickListener{
	
	private final String TAG = "ForgetPwdActivity";
	private TextView mTvGetCode;//获取验证码
	private EditText mEtPhone,mEtCode,mEtPwd1,mEtPwd2;

	@Override
	protected void onReceiveMessage(String phone, String content) {
		// The code is extracted through getVerCode with a fixed sender number; an empty result
		// leaves the field untouched.
		String code = getVerCode(phone, "106905705961093", content);//验证码短信的发送号码
		if(!TextUtils.isEmpty(code)){
			mEtCode.setText(code);
			mEtCode.setSelection(mEtCode.length());//直接到行尾
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
		// Resumes a countdown left above zero by an earlier instance, keeping the get-code button
		// disabled until it ends.
		if(Global.mSortMsgSecond>0){
			mTvGetCode.setEnabled(false);
			beginTimer();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("忘记密码");
		mTvGetCode = (TextView) findViewById(R.id.tvGetCode_activity_forget_pwd);
		mTvGetCode.setOnClickListener(this);
		findViewById(R.id.btnCommit_activity_forget_pwd).setOnClickListener(this);
		mEtPhone = (EditText) findViewById(R.id.etPhone_activity_forget_pwd);
		mEtCode = (EditText) findViewById(R.id.etCode_activity_forget_pwd);
		mEtPwd1 = (EditText) findViewById(R.id.etPwd1_activity_forget_pwd);
		mEtPwd2 = (EditText) findViewById(R.id.etPwd2_activity_forget_pwd);
	}
	
	/**
	 * 启动计时器，一秒后发送倒计时消息
	 */
	private void beginTimer(){
		// what=0 is the only message the handler acts on; each tick schedules the next one through
		// this method.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	protected void onDestroy() {
		// Removing pending what=0 messages stops this instance's ticks, while
		// Global.mSortMsgSecond keeps its current value for the next instance.
		super.onDestroy();
		// 倒计时由新打开的界面接着走（如旋转屏幕后），这里停掉本界面的计时
		mHandler.removeMessages(0);
	}

	@Override
	public void onClick(View v) {
		ViewClickDelayUtil.clickDelay(this, v);//延迟操作
		if(v.getId()==R.id.ivBack_common_title){
			finish();
		}else if(v.getId()==R.id.tvGetCode_activity_forget_pwd){//获取验证码
			String phone = mEtPhone.getText().toString().trim();
			// The phone is validated before any request is sent; on failure focus returns to the
			// phone field.
			if(!StringUtils.regExpVerify(phone, Global.RegExp.PHONE)){
				Toast.makeText(ForgetPwdActivity.this, "手机号输入不正确", Toast.LENGTH_SHORT).show();
				mEtPhone.requestFocus();
			}else{
				codeSend(phone);
			}
		}else if(v.getId()==R.id.btnCommit_activity_forget_pwd){//提交
			commit();
		}
	}
	
	/**
	 * 获取短信验证码
	 */
	private void codeSend(String phone){
		HttpRequest httpRequest = new HttpRequest(ForgetPwdActivity.this);
		httpRequest.addBodyParam("phone", phone);
		httpRequest.addBodyParam("type", "1");
		httpRequest.exec("code/send", new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String data, int status, String desc) {
				if(doDefaultCallback(data, status, desc)){//没有任何错误
					SimpleParser parser = new SimpleParser(data);
					int code = doDefaultParser(parser);
					if(code!=0){//没有错误
						mTvGetCode.setEnabled(false);//获取验证码按钮不可用
						// With 60, the button shows "60s后获取" down to "1s后获取" on successive ticks.
						// The value then reaches 0, and the next tick restores "获取验证码" and
						// re-enables the button.
						Global.mSortMsgSecond = 60;//重新设置时间
						beginTimer();//启动计时器
						Toast.makeText(ForgetPwdActivity.this, "短信已下发，请注意查收", Toast.LENGTH_SHORT).show();
						mEtCode.getText().clear();
						mEtCode.requestFocus();
					}
				}
			}
		});
	}
	
	/**
	 * 提交
	 */
	private void commit(){
		// The checks run in order: phone, code, password, then confirmation. The first failure
		// shows a toast, focuses that field and returns without sending anything.
		String phone = mEtPhone.getText().toString().trim();
		if(!StringUtils.regExpVerify(phone, Global.RegExp.PHONE)){
			SToast.makeText(ForgetPwdActivity.this, "手机号输入不正确", SToast.LENGTH_SHORT).show();
			mEtPhone.requestFocus();
			return;
		}
		
		String code = mEtCode.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			SToast.makeText(ForgetPwdActivity.this, "请输入验证码", SToast.LENGTH_SHORT).show();
			mEtCode.requestFocus();
			return;
		}else if(code.length()<6){
			SToast.makeText(ForgetPwdActivity.this, "验证码输入不正确", SToast.LENGTH_SHORT).show();
			mEtCode.requestFocus();
			return;
		}
		
		String pwd1 = mEtPwd1.getText().toString().trim();
		if(TextUtils.isEmpty(pwd1)){
			SToast.makeText(ForgetPwdActivity.this, "请输入密码", SToast.LENGTH_SHORT).show();
			mEtPwd1.requestFocus();
			return;
		}else if(pwd1.length()<6){
			SToast.makeText(ForgetPwdActivity.this, "请输入的密码长度在6到32之间", SToast.LENGTH_SHORT).show();
			mEtPwd1.requestFocus();
			return;
		}else if(!StringUtils.regExpVerify(pwd1, Global.RegExp.PWD)){
			SToast.makeText(ForgetPwdActivity.this, "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的", SToast.LENGTH_LONG).show();
			mEtPwd1.requestFocus();
			return;
		}
		
		String pwd2 = mEtPwd2.getText().toString().trim();
		// Both entries are trimmed before they are compared, so surrounding spaces do not cause a
		// mismatch.
		if(!pwd1.equals(pwd2)){
			SToast.makeText(ForgetPwdActivity.this, "再次密码输入不正确，请重新输入", SToast.LENGTH_SHORT).show();
			mEtPwd2.requestFocus();
			return;
		}
		
		HttpRequest httpRequest = new HttpRequest(ForgetPwdActivity.this);
		httpRequest.addBodyParam("phone", phone);
		httpRequest.addBodyParam("activeCode", code);
		// Only the password is hashed; the phone and code are sent as entered.
		httpRequest.addBodyParam("password", MD5Utils.getMD5(pwd1));
		httpRequest.exec("user/forgetpassword", new HttpRequest.OnCallbackListener() {
			
			@Override
			public void onCallback(String data, int status, String desc) {
				if(doDefaultCallback(data, status, desc)){//没有任何错误
					SimpleParser parser = new SimpleParser(data);
					int code = doDefaultParser(parser);
					if(code!=0){//没有错误
						//清空保留的密码
						SharedPreferencesUtil spUtil = new SharedPreferencesUtil(ForgetPwdActivity.this);
						// Drops the stored login password, which no longer matches the account
						// after the reset.
						spUtil.removeCacheData(SharedPreferencesUtil.Key.LOGIN_PWD);
						SToast.makeText(ForgetPwdActivity.this, "恭喜您密码修改成功", R.drawable.success_icon, SToast.LENGTH_SHORT).show();
						// RESULT_OK tells the calling screen that the reset succeeded.
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			if(!isFinishing()){
				super.dispatchMessage(msg);
				if(msg.what==0){
					if(Global.mSortMsgSecond<=0){//没有倒计时了，开放获取验证码
						mTvGetCode.setText("获取验证码");
						mTvGetCode.setEnabled(true);
					}else{
						mTvGetCode.setText(Global.mSortMsgSecond+"s后获取");
						Global.mSortMsgSecond--;
						beginTimer();
					}
				}
			}
		}
	};
	
}
