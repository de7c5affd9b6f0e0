/*
 * Settings screen that shows the logged-in user's pay-password state and the installed version
 * name, and routes taps to password screens, an update check and a logout confirmation. The
 * pay-password screen is started for a result, so the label is refreshed on return when it reports
 * RESULT_OK. The update check posts an appId to the version endpoint and compares the installed
 * versionCode with the server's verCode. The server's updateFlag then decides whether the update
 * dialog offers "later" or forces the user to update or quit.
 */
package com.taldatec.sone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.VersionInfoParser;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.UpdateVersionDialog;
import com.taldatec.sone.util.ViewClickDelayUtil;
import com.taldatec.sone.view.AlertDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
    
    private final String TAG = SettingActivity.class.getSimpleName();

    private TextView mTvPayPwd;
    private TextView mTvVersion;
    
    // 用于重新设置支付状态
    private final int mRequestCodeForPayPwd = 3001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView(){
        findViewById(R.id.ivBack_common_title).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle_common_title)).setText("设置");
        findViewById(R.id.llPayPwd_activity_setting).setOnClickListener(this);
        findViewById(R.id.llLoginPwd_activity_setting).setOnClickListener(this);
        findViewById(R.id.llVerUpdate_activity_setting).setOnClickListener(this);

        findViewById(R.id.btnLogout_activity_setting).setOnClickListener(this);
        mTvPayPwd = (TextView)findViewById(R.id.tvPayPwd_activity_setting);
        mTvVersion = (TextView)findViewById(R.id.tvVersion_activity_setting);
        
        // payStatus 1 means a pay password already exists, so the row reads "reset"; any other
        // value reads "set". onActivityResult repeats the same test, so both places must change
        // together.
        if (Global.currentLoginUser().payStatus == 1) {
            mTvPayPwd.setText("重置支付密码");
        } else {
            mTvPayPwd.setText("设置支付密码");
        }
        
        // Looks up this app's own package. If the lookup fails, the version text keeps whatever
        // the layout gave it.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            mTvVersion.setText(pi.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View v) {
        // Runs for every tapped view before dispatch, including ids that match no branch.
        ViewClickDelayUtil.clickDelay(this, v);
        if (v.getId() == R.id.ivBack_common_title){
            finish();
        }else if (v.getId() == R.id.llPayPwd_activity_setting){
            Intent intent = new Intent(this, UpdatePayPwdActivity.class);
            // Hands the current payStatus to the pay-password screen so it can tell a first setup
            // from a reset.
            intent.putExtra("payStatus", Global.currentLoginUser().payStatus);
            // Started for a result with the request code 3001 so onActivityResult can pick out
            // this return and refresh the label.
            startActivityForResult(intent, mRequestCodeForPayPwd);
            
        }else if (v.getId() == R.id.llLoginPwd_activity_setting){
            Intent intent = new Intent(this, UpdateLoginPwdActivity.class);
            startActivity(intent);
            
        }else if (v.getId() == R.id.llVerUpdate_activity_setting){
            // A static flag shared with UpdateVersionDialog. While a download is running, a new
            // check is skipped and a toast is shown instead.
            if (UpdateVersionDialog.mIsUpdating) {
                SToast.makeText(this, "正在更新", SToast.LENGTH_SHORT).show();
            } else {
                checkVersion();
            }
        } else if (v.getId() == R.id.btnLogout_activity_setting){
            final AlertDialog builder = new AlertDialog(this);
            builder.setTitle("确认");
            builder.setMessage("是否退出当前登录用户？");
            builder.setLeftButtonClickListener("确定", new AlertDialog.OnButtonClickListener() {
                
                @Override
                public void onButtonClick(AlertDialog myDialog) {
                    myDialog.dismiss();
                    // Dismisses the dialog first, then hands off to the static logout with this
                    // activity and true.
                    SettingActivity.logout(SettingActivity.this, true);
                }
            });
            builder.setRightButtonClickListener("取消", null);
            builder.show();
        }
    }

    
    /**
     * 检查版本
     */
	private void checkVersion() {
		// The progress dialog opened here is closed first in the callback, whatever the outcome.
		showProgressDialog("版本检测中...");
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("appId", "sone");
		httpRequest.exec("version/check",
				new HttpRequest.OnCallbackListener() {

					@Override
					public void onCallback(String result, int errCode,
							String errMsg) {
						dismissProgressDialog();
						// Only a response accepted by doDefaultCallback is parsed. doDefaultParser
						// returning 1 shows an unknown-error toast, 2 means usable data, and any
						// other code shows nothing.
						if (doDefaultCallback(result, errCode, errMsg)) {
							final VersionInfoParser parser = new VersionInfoParser(
									result);
							int code = doDefaultParser(parser);
							if (code == 1) {
								SToast.makeText(SettingActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
							} else if (code == 2) {
								try {
									PackageInfo pi = getPackageManager().getPackageInfo(
											getApplicationContext().getPackageName(), 0);
									// Integer comparison of build numbers. For example, installed
									// 12 against server 13 opens the update dialog, while 13
									// against 13 shows the "already latest" toast.
									if (pi.versionCode < parser.data.body.verCode){

										final AlertDialog builder = new AlertDialog(SettingActivity.this);
										builder.setTitle("发现新版本 "+parser.data.body.verNo);
										// The server's release notes are rendered as HTML, not
										// shown as plain text.
										builder.setMessage(Html.fromHtml(parser.data.body.content));
										builder.setLeftButtonClickListener("立即更新", new AlertDialog.OnButtonClickListener() {

											@Override
											public void onButtonClick(
													AlertDialog myDialog) {
												// The second doUpdate argument is true only when
												// updateFlag is not "1", so only optional updates
												// may continue in the background.
												myDialog.dismiss();
												// 非强制更新时允许在后台下载
												new UpdateVersionDialog(SettingActivity.this).doUpdate(parser.data.body.localUrl, !"1".equals(parser.data.body.updateFlag));
											}
										});
										// updateFlag "1" marks a forced update. The right button
										// then exits the app and finishes this screen; otherwise
										// it is a plain "later" button with no listener.
										if ("1".equals(parser.data.body.updateFlag)) {
											builder.setRightButtonClickListener("退出程序", new AlertDialog.OnButtonClickListener() {
												@Override
												public void onButtonClick(AlertDialog myDialog) {
													App.getInstance().exit(true);
													myDialog.dismiss();
                                                    finish();
												}
											});
										} else {
											builder.setRightButtonClickListener("稍候再说", null);
										}
										// Marked non-cancelable, so the dialog is meant to close
										// only through one of its two buttons.
										builder.setCancelable(false);
										builder.show();
									
									}else{
									    SToast.makeText(SettingActivity.this, "当前已是最新版本", SToast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				});
	}
	
	@Override
	@SuppressLint("NewApi")
    public boolean onLongClick(View v) {
	    if (v.getId() == R.id.llVerUpdate_activity_setting){
	    }
        // Returning true reports every long press as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the pay-password request finishing with RESULT_OK. It rereads payStatus
        // from Global, so the label changes only if the other screen updated the global user.
        if (requestCode == mRequestCodeForPayPwd && resultCode == RESULT_OK) {
            if (Global.currentLoginUser().payStatus == 1) {
                mTvPayPwd.setText("重置支付密码");
            } else {
                mTvPayPwd.setText("设置支付密码");
            }
        }
    }



}
