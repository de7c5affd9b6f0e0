/*
 * Blocks repeated taps on a view for a while, one second by default, and then restores it from a
 * main-looper handler.
 */
package com.taldatec.sone.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

/**
 * 防连击：点击后让该view暂时不响应点击，过一会儿再恢复
 */
public class ViewClickDelayUtil {

	private static final long DEFAULT_DELAY = 1000;

	public static void clickDelay(Context context, View v) {
		clickDelay(context, v, DEFAULT_DELAY);
	}

	public static void clickDelay(Context context, final View v, long delayMillis) {
		// 列表的条目点击不看clickable，只能暂时禁用整个列表；
		// 其他view只改clickable，不动enabled（验证码按钮倒计时自己管enabled）
		final boolean isList = v instanceof AdapterView;
		if (isList) {
			v.setEnabled(false);
		} else {
			v.setClickable(false);
		}
		// The restore always runs on the main thread and turns the view back on whatever happened
		// to it during the delay.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isList) {
					v.setEnabled(true);
				} else {
					v.setClickable(true);
				}
			}
		}, delayMillis);
	}
}
