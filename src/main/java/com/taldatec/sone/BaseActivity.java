/*
 * Base screen that shares network-result checks, the progress dialog, session refresh, logout and
 * message read state across activities; its static variants also serve fragments and plain
 * contexts. A response first goes through doDefaultCallback, which checks the transport status and
 * that the body is not empty. The parsed result then goes through doDefaultParser, which checks
 * the server code in the header. Only a return of 2 means a usable body. A login-expired code logs
 * out once, guarded by Global.mKickOut, and refreshUserInfo chains both checks before it stores
 * the refreshed user.
 */
package com.taldatec.sone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.http.BaseParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.UserInfoParser;
import com.taldatec.sone.model.UserInfo;
import com.taldatec.sone.util.BadgeUtil;
import com.taldatec.sone.util.NotificationUtil;
import com.taldatec.sone.util.SToast;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.UMengPushUtil;

public class BaseActivity extends FragmentActivity {

    /** 接口返回成功 */
    public static final int CODE_SUCCESS = 100;
    /** 登录失效（在其他设备登录或token过期） */
    public static final int CODE_LOGIN_EXPIRED = 101;

    /**
     * Holds at most one dialog, because showProgressDialog dismisses any earlier one first.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receives true only when the saved credentials logged in and a user body was stored.
     */
    public interface OnRefreshListener {
        void onRefresh(boolean success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showProgressDialog(String message) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, null, message);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a second dismiss does
        // nothing.
        mProgressDialog = null;
    }

    public boolean doDefaultCallback(String result, int status, String error) {
        return doDefaultCallback(this, result, status, error);
    }

    public int doDefaultParser(BaseParser<?> parser) {
        return doDefaultParser(this, parser);
    }

    /**
     * 网络请求结果的默认处理：只有200且有数据时返回true，其他情况提示用户并返回false
     */
    public static boolean doDefaultCallback(Context context, String result, int status, String error) {
        // A 200 status with an empty result still fails; it falls through to the generic failure
        // toast.
        if (status == 200 && !TextUtils.isEmpty(result)) {
            return true;
        }
        String msg;
        // Status -2 is shown as no network and -1 as a timeout. Any other non-200 status gets the
        // generic request-failed message.
        if (status == -2) {
            msg = "网络未连接，请检查网络设置";
        } else if (status == -1) {
            msg = "网络请求超时，请稍后重试";
        } else {
            msg = "网络请求失败，请稍后重试";
        }
        SToast.makeText(context, msg, SToast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 默认解析处理：0 失败（已提示），1 成功但无数据，2 成功且有数据
     */
    public static int doDefaultParser(Context context, BaseParser<?> parser) {
        // With no header the response can't be judged, so the generic unknown-error string is
        // shown.
        if (parser.data.header == null) {
            SToast.makeText(context, R.string.unknow_error, SToast.LENGTH_SHORT).show();
            return 0;
        }
        if (parser.data.header.code == CODE_SUCCESS) {
            // Callers that need the body test for 2; callers that only need success can accept 1
            // as well.
            return parser.data.body == null ? 1 : 2;
        }
        if (parser.data.header.code == CODE_LOGIN_EXPIRED) {
            // 只提示并跳转登录一次
            if (!Boolean.TRUE.equals(Global.mKickOut)) {
                // Comparing with Boolean.TRUE treats a null flag as not yet kicked out. The flag
                // is set before the toast and logout, so while it stays true, later expired
                // responses only return 0.
                Global.mKickOut = true;
                showMsg(context, parser.data.header.msg);
                // Logout needs an Activity to start the login screen and finish itself. With any
                // other context only the message is shown, but the flag is still set.
                if (context instanceof Activity) {
                    // Passing false keeps the saved password; only the current user is cleared.
                    logout((Activity) context, false);
                }
            }
            return 0;
        }
        showMsg(context, parser.data.header.msg);
        return 0;
    }

    /**
     * An empty or null server message falls back to the unknown-error string.
     */
    private static void showMsg(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            SToast.makeText(context, R.string.unknow_error, SToast.LENGTH_SHORT).show();
        } else {
            SToast.makeText(context, msg, SToast.LENGTH_SHORT).show();
        }
    }

    public void refreshUserInfo(OnRefreshListener listener) {
        refreshUserInfo(this, listener);
    }

    /**
     * 用保存的账号重新登录，刷新当前登录用户信息
     */
    public static void refreshUserInfo(final Context context, final OnRefreshListener listener) {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        String phone = sp.getCacheData(SharedPreferencesUtil.Key.LOGIN_ACCOUNT);
        String password = sp.getCacheData(SharedPreferencesUtil.Key.LOGIN_PWD);
        // Without a saved account and password no request is made, and the listener gets false at
        // once.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            if (listener != null) {
                listener.onRefresh(false);
            }
            return;
        }
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.addBodyParam("phone", phone);
        httpRequest.addBodyParam("password", password);
        // The stored phone and password are sent again to user/login; the callback below runs once
        // with the response.
        httpRequest.exec("user/login", new HttpRequest.OnCallbackListener() {
            @Override
            public void onCallback(String result, int status, String error) {
                boolean success = false;
                if (doDefaultCallback(context, result, status, error)) {
                    UserInfoParser parser = new UserInfoParser(result);
                    // Only 2 (success with a body) counts. A return of 0 has already been toasted
                    // by the helper.
                    if (doDefaultParser(context, parser) == 2) {
                        UserInfo userInfo = parser.data.body;
                        // The token arrives in the header, not the body, so it is copied into the
                        // user object before saving.
                        userInfo.token = parser.data.header.token;
                        new SerializableDataUtil<UserInfo>().serializableObj(userInfo, SharedPreferencesUtil.Key.Current_Login_user);
                        // Called only after the serialized user has been written under
                        // Current_Login_user.
                        Global.refreshLoginUser();
                        success = true;
                    }
                }
                // The listener is told in every outcome of the request, failures included.
                if (listener != null) {
                    listener.onRefresh(success);
                }
            }
        });
    }

    /**
     * 注销当前用户并打开登录界面
     *
     * @param clearPwd 是否清除保存的登录密码（用户主动退出时）
     */
    public static void logout(Activity activity, boolean clearPwd) {
        // Order: clear the current user, optionally drop the password, disable push, cancel
        // notifications, clear the badge, then open login and finish this screen.
        Global.clearCurrentLoginUser();
        if (clearPwd) {
            new SharedPreferencesUtil(activity).removeCacheData(SharedPreferencesUtil.Key.LOGIN_PWD);
        }
        UMengPushUtil.disable(activity);
        new NotificationUtil(activity).cancelAll();
        BadgeUtil.resetBadgeCount(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task's screens, so Back cannot
        // return to signed-in pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 消息标记为已读，取消其通知并刷新角标
     */
    public void setMessageReaded(int id) {
        MessageDao dao = new MessageDao(this);
        dao.updateMsgReaded(id);
        new NotificationUtil(this).cancel(id);
        int unReadCount = dao.getUnReadCount();
        // Example: if three messages are still unread the badge shows 3; at 0 the badge is reset,
        // which broadcasts a count of 0.
        if (unReadCount > 0) {
            BadgeUtil.setBadgeCount(this, unReadCount);
        } else {
            BadgeUtil.resetBadgeCount(this);
        }
    }

    /**
     * 从通知直接打开的界面关闭时，主界面没有运行则打开主界面
     */
    public void finishStartMain() {
        // Uses App's tracked list with an exact class match, so MainActivity is started only when
        // no instance of it is open.
        if (!App.getInstance().isRunning(MainActivity.class)) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
