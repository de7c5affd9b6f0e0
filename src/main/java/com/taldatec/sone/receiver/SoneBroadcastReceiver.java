/*
 * Reacts to system broadcasts other than package install and removal by enabling UMeng push for a
 * logged-in user. It does this at most once per minute, using a time stored in private
 * preferences.
 */
package com.taldatec.sone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.UMengPushUtil;

public class SoneBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "SoneBroadcastReceiver";
    private final String KeyTIME = "time";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogHelper.d(TAG, "action=" + intent.getAction());
            // 因为安装或卸载应用也会发送广播，这里过滤该事件
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                return;
            }

            // 避免重复广播
            final SharedPreferences shared = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // A missing entry reads as 0, so the first broadcast after install always passes the
            // check.
            long time = shared.getLong(KeyTIME, 0);
            if (System.currentTimeMillis() - time > 1000L * 60) {
                // The timestamp is written before the login check, so a broadcast with no user
                // logged in still starts a new 60-second window; commit writes synchronously.
                shared.edit().putLong(KeyTIME, System.currentTimeMillis()).commit();
                if (Global.currentLoginUser() != null) {
                    LogHelper.d(TAG, "接收到广播，启动UMeng推送。action=" + intent.getAction());
                    UMengPushUtil.enable(context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
