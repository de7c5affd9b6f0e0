package com.taldatec.sone.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the UMeng social share SDK (not in this project): the text and target url go to
 * Android's share chooser (ACTION_SEND text/plain), SMS goes to the SMS app.
 */
public class UMengShareUtil {

	private Activity mActivity;
	private String mTargetUrl;

	public UMengShareUtil(Activity activity) {
		// Every share starts an activity from this Activity, so it must still be alive when a
		// share method runs.
		mActivity = activity;
	}

	public UMengShareUtil setTargetUrl(String url) {
		mTargetUrl = url;
		return this;
	}

	public void shareQZone(String content) {
		share("分享到QQ空间", content);
	}

	public void shareWx(String content) {
		share("分享到微信", content);
	}

	public void shareCircle(String content) {
		share("分享到朋友圈", content);
	}

	public void shareQQ(String content) {
		share("分享到QQ", content);
	}

	public void shareSinaWb(String content) {
		share("分享到新浪微博", content);
	}

	public void shareTencentWb(String content) {
		share("分享到腾讯微博", content);
	}

	public void shareSMS(String content) {
		// "smsto:" with no number lets the user pick the recipient in the SMS app. The text goes
		// in the "sms_body" extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getText(content));
		mActivity.startActivity(intent);
	}

	private void share(String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getText(content));
		// The title only heads the chooser. Every target gets the same plain-text intent, and the
		// user picks the app.
		mActivity.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * 分享内容后接目标链接
	 */
	private String getText(String content) {
		// An unset or empty url sends the content alone. Otherwise one space joins them: "hi" plus
		// url u gives "hi u".
		if (TextUtils.isEmpty(mTargetUrl)) {
			return content;
		}
		return content + " " + mTargetUrl;
	}
}
