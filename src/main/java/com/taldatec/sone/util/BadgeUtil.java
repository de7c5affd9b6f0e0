/*
 * Sets the launcher icon badge by broadcasting BADGE_COUNT_UPDATE with the count and the package
 * and class of the app's launch activity. A launcher that doesn't listen for this broadcast leaves
 * the icon unchanged.
 */
package com.taldatec.sone.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：发送常见launcher的BADGE_COUNT_UPDATE广播
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return;// 没有启动页，无图标可标
		}
		ComponentName component = launchIntent.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		// The launch activity's class names the icon that gets the badge.
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}

	/**
	 * 清除角标
	 */
	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
