/*
 * Runs the startup sequence: after a one-second delay it asks the server for the latest version,
 * then tries to log in with cached credentials and opens either the main screen or the login
 * screen. checkVersion always ends in autoLogin unless it shows an update prompt, and then that
 * prompt's buttons decide what happens next. autoLogin stores the returned user through
 * SerializableDataUtil and Global before moving on. The activity finishes itself on each path that
 * leaves it, so the splash never stays on the back stack.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.UserInfoParser;
import com.taldatec.sone.http.VersionInfoParser;
import com.taldatec.sone.model.UserInfo;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.UpdateVersionDialog;
import com.taldatec.sone.view.AlertDialog;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

    private final String TAG = "SplashActivity";

    /**
     * Created first in onCreate, because autoLogin reads the cached account and password from it.
     */
    private SharedPreferencesUtil mSharedPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferencesUtil = new SharedPreferencesUtil(this);
        initLog();
        // Runs before any request, so the version check and auto login start with no user held in
        // Global.
        Global.clearCurrentLoginUser();//清除当前登录用户信息
        setContentView(R.layout.activity_splash);
        Global.mKickOut =false;

        // The cookie sync singleton has to be created before any CookieSyncManager.getInstance
        // call can succeed.
        CookieSyncManager.createInstance(this);

        //启动应用时延迟检查版本更新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the user left during the one-second delay, no version request is sent and no
                // login follows.
                if(!isFinishing()){
                    checkVersion();
                }
            }
        }, 1000);
    }

    private void initLog() {
    }

    private void initUmengMobclick() {
        MobclickAgent.openActivityDurationTrack(false);
    }


    /**
     * Asks the server for the latest version and compares it with the installed one. An update
     * prompt is shown only when the installed versionCode is lower; every other outcome, including
     * failures, leads to autoLogin.
     */
    private void checkVersion() {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addBodyParam("appId", "sone");//客户端需要将appId写成固定值
        httpRequest.exec("version/check", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String result, int what, String errMsg) {
                // A failed request skips the parsing and goes straight to the autoLogin call at
                // the end.
                if (doDefaultCallback(result, what, errMsg)) {
                    final VersionInfoParser parser = new VersionInfoParser(result);
                    int ret = doDefaultParser(parser);
                    // The body is read only when the parser result is 2; any other value falls
                    // through to autoLogin.
                    if (ret == 2) {

                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                            // For example, installed versionCode 5 and server verCode 6 shows the
                            // prompt; with 6 and 6 the code goes on to log in.
                            if (packageInfo.versionCode < parser.data.body.verCode) {
                                AlertDialog builder = new AlertDialog(SplashActivity.this);
                                builder.setTitle("发现新版本 " + parser.data.body.verNo);
                                builder.setMessage(Html.fromHtml(parser.data.body.content));

                                builder.setLeftButtonClickListener("立即更新",
                                        new AlertDialog.OnButtonClickListener() {
                                            @Override
                                            public void onButtonClick(AlertDialog dialog) {
                                                dialog.dismiss();
                                                UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(SplashActivity.this);
                                                updateVersionDialog.setOnCancelListener(new UpdateVersionDialog.OnCancelListener() {
                                                    @Override
                                                    public void onCancel() {
                                                        autoLogin();
                                                    }
                                                });
                                                // The second argument is true unless updateFlag is
                                                // "1". If the user cancels the download, login
                                                // continues.
                                                updateVersionDialog.doUpdate(parser.data.body.localUrl, !"1".equals(parser.data.body.updateFlag));
                                            }
                                        });

                                // When updateFlag is "1" the update is forced: the only other
                                // choice is to quit the app, which never reaches autoLogin.
                                if ("1".equals(parser.data.body.updateFlag)) {
                                    builder.setRightButtonClickListener("退出程序",
                                            new AlertDialog.OnButtonClickListener() {
                                                @Override
                                                public void onButtonClick(AlertDialog dialog) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                } else {
                                    builder.setRightButtonClickListener("稍候再说",
                                            new AlertDialog.OnButtonClickListener() {
                                                @Override
                                                public void onButtonClick(AlertDialog dialog) {
                                                    dialog.dismiss();
                                                    autoLogin();
                                                }
                                            });
                                }

                                // The dialog can't be dismissed without a button, so the user
                                // always takes one of the paths that leads on.
                                builder.setCancelable(false);
                                builder.show();

                                // Returning here keeps the autoLogin call below from running while
                                // the prompt is open.
                                return;
                            }
                        } catch (Exception e) {
                            // If the package lookup or the parsed body fails, the exception is
                            // only logged and startup goes on to login.
                            e.printStackTrace();
                        }
                    }
                }
                autoLogin();
            }
        });
    }

    /**
     * Logs in with the cached phone and password. It opens MainActivity only when the server
     * accepts them and the account isn't disabled; every other case, including a failed request,
     * opens LoginActivity.
     */
    private void autoLogin() {
        final String phone = mSharedPreferencesUtil.getCacheData(SharedPreferencesUtil.Key.LOGIN_ACCOUNT);
        String password = mSharedPreferencesUtil.getCacheData(SharedPreferencesUtil.Key.LOGIN_PWD);

        // If either value was never cached, no request is made.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpRequest httpRequest = new HttpRequest(this);
            httpRequest.addBodyParam("phone", phone);
            httpRequest.addBodyParam("password", password);
            httpRequest.exec("user/login", new HttpRequest.OnCallbackListener() {
                @Override
                public void onCallback(String result, int what, String errMsg) {
                    if (doDefaultCallback(result, what, errMsg)) {
                        final UserInfoParser parser = new UserInfoParser(result);
                        int ret = doDefaultParser(parser);
                        // Result 1 only adds an error toast; the code still falls through to the
                        // login screen.
                        if (ret == 1) {
                            SToast.makeText(SplashActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
                        } else if (ret == 2) {
                            if (!"1".equals(parser.data.body.status)) {//1：禁用
                                UserInfo uInfo = parser.data.body;
                                uInfo.token = parser.data.header.token;//token没实际的序列化到body内，这里需要赋值
                                SerializableDataUtil serializableDataUtil = new SerializableDataUtil();
                                // The whole user object, token included, is saved under the
                                // current-user key before Global is refreshed.
                                serializableDataUtil.serializableObj(uInfo, SharedPreferencesUtil.Key.Current_Login_user);
                                Global.refreshLoginUser();//刷新登录用户

                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                // Returning here skips the fallback to the login screen below.
                                return;
                            } else {
                                SToast.makeText(SplashActivity.this, getString(R.string.user_not_useable), SToast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Reached after a failed request, an unexpected parser result or a disabled
                    // account.
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }
}
