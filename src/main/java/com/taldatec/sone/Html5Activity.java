/*
 * Shows a web page in a WebView, taking the title, address, share options and optional POST body
 * from the launching intent. When postLoad is set the page is loaded by a POST of the given data,
 * otherwise by a plain GET, and every link the page follows loads in the same view. When share is
 * set, the title bar's right slot becomes a share icon that opens a ShareDialog, and the chosen
 * platform receives the page address and share text. A file chooser request from the page is held
 * until the inherited picture flow hands a path to onPictureBack.
 */
package com.taldatec.sone;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.model.ShareItemInfo;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.UMengShareUtil;
import com.taldatec.sone.view.ShareDialog;

import java.io.File;

public class Html5Activity extends EditPictureActivity implements View.OnClickListener, ShareDialog.OnPlatformClickistener, CustomWebChromeClient.OnOpenFileChooserListener {
	private final String TAG = "Html5Activity";
	private String mTitle;
	private String mUrl;
	private TextView mTvTitle;
	private boolean mShare;
	private String mShareContent;
	private boolean mPostLoad;
	private String mPostData;
	private WebView mWebView;
	/**
	 * Set by onOpenFileChooser and answered in onPictureBack; it stays null until the page asks
	 * for a file, so a picture result arriving earlier is dropped.
	 */
	private ValueCallback<Uri> mUriValueCallback;

	private CustomWebChromeClient mCustomWebChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);

		mTitle = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");
		mShare = getIntent().getBooleanExtra("share", false);
		mShareContent = getIntent().getStringExtra("shareContent");
		mPostLoad = getIntent().getBooleanExtra("postLoad", false);
		mPostData = getIntent().getStringExtra("postData");
		// A missing extra becomes the empty string so getBytes below never sees null; an absent
		// postData posts an empty body.
		if (mPostData == null) {
			mPostData = "";
		}

		// TextUtils.isEmpty is true for both null and "", so a missing or blank share text falls
		// back to the page title.
		if(TextUtils.isEmpty(mShareContent)){
			mShareContent = mTitle;
		}

		findViewById(R.id.ivBack_common_title).setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tvTitle_common_title);
		mTvTitle.setText(mTitle);
		if (mShare) {
			FrameLayout flMore = (FrameLayout) findViewById(R.id.flMore_common_title);
			// The slot's existing views are removed first so only the share icon remains; the
			// listener goes on the frame itself, which is the id onClick matches.
			flMore.removeAllViews();
			View v = getLayoutInflater().inflate(R.layout.title_bar_more_layout, null);
			ImageView ivMsg = (ImageView) v.findViewById(R.id.ivMsg_title_bar_more_layout);
			ivMsg.setImageResource(R.drawable.title_bar_share_icon);
			flMore.addView(v);
			flMore.setOnClickListener(this);
		}

		mWebView = (WebView) findViewById(R.id.webView_activity_html5);
		if (mPostLoad) {
			// getBytes uses the platform default charset to encode the body.
			mWebView.postUrl(mUrl, mPostData.getBytes());
		} else {
			mWebView.loadUrl(mUrl);
		}
		initWebSettings();
		LogHelper.d(TAG, "url=" + mUrl);
	}

	protected void initWebSettings() {
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true); //支持js
		webSettings.setSupportZoom(false);  //设置是否支持变焦
		webSettings.setBuiltInZoomControls(false); //设置是否支持放大缩小
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The app's version is appended to the default agent, e.g. versionCode 12 and versionName
		// 1.2 give "<default> (app sone-Android; versionCode 12; versionName 1.2)".
		String userAgent = webSettings.getUserAgentString();
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
			userAgent = userAgent + " (app sone-Android; versionCode " + pi.versionCode + "; versionName " + pi.versionName
					+ ")";
		} catch (Exception e) {
			// If the package lookup fails the default agent is set unchanged.
			e.printStackTrace();
		}
		webSettings.setUserAgentString(userAgent);
		mWebView.setWebViewClient(new WebViewClient() { //核心  复写shouldOverrideUrlLoading()
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) //重写shouldOverrideUrlLoading方法
			{
				LogHelper.d(TAG, "url=" + url);
				// Loading the url here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load on any certificate error, so such a page is not
				// shown.
				handler.cancel();
			}
		});
		// The activity is registered as the file chooser listener so page upload requests reach
		// onOpenFileChooser.
		mCustomWebChromeClient = new CustomWebChromeClient(this);
		mCustomWebChromeClient.setOnOpenFileChooserListener(this);
		mWebView.setWebChromeClient(mCustomWebChromeClient);
	}

	@Override
	public void onOpenFileChooser(ValueCallback<Uri> uriValueCallback) {
		mUriValueCallback = uriValueCallback;
		// Opens the inherited picture dialog; its result comes back through onPictureBack.
		showDefaultHeadFromDialog("选择图片");
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack_common_title) {
			finish();
		} else if (v.getId() == R.id.flMore_common_title) {
			ShareDialog dialog = new ShareDialog(this);
			dialog.setOnPlatformClickistener(this);
			dialog.show();
		}
	}

	@Override
	public void onPictureBack(String imgUrl) {
		if (mUriValueCallback != null) {
			if (TextUtils.isEmpty(imgUrl)) {
				mUriValueCallback.onReceiveValue(null);
			} else {
				mUriValueCallback.onReceiveValue(Uri.fromFile(new File(imgUrl)));
			}
		}
	}

	@Override
	public void onPlatformClick(ShareItemInfo shareItemInfo) {
		// Each share type builds a fresh helper aimed at mUrl with mShareContent; a type not
		// listed here does nothing.
		if (shareItemInfo.type == ShareItemInfo.ShareType.QQ_ZONE) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareQZone(mShareContent);
		} else if (shareItemInfo.type == ShareItemInfo.ShareType.WEIXIN) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareWx(mShareContent);
		} else if (shareItemInfo.type == ShareItemInfo.ShareType.CIRCLE) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareCircle(mShareContent);
		} else if (shareItemInfo.type == ShareItemInfo.ShareType.QQ) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareQQ(mShareContent);
		} else if (shareItemInfo.type == ShareItemInfo.ShareType.SINA_WEIBO) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareSinaWb(mShareContent);
		} else if (shareItemInfo.type == ShareItemInfo.ShareType.SMS) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareSMS(mShareContent);
		} else if (shareItemInfo.type == ShareItemInfo.ShareType.TENCENT_WEIBO) {
			new UMengShareUtil(Html5Activity.this).setTargetUrl(mUrl).shareTencentWb(mShareContent);
		}
	}
}
