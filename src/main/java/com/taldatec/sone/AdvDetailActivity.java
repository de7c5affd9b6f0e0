/*
 * Shows an activity's detail in a WebView, either by loading an H5 page built from the data ID and
 * the login token, or by asking the server for the record and showing its URL or a bundled
 * template. onCreate reads the intent extras, builds the view and the WebView settings, then picks
 * one of the two paths. Both paths end in showInfo, which installs a chrome client holding the
 * image URL and content so the page can pull them through JavaScript prompts. Leaving the page
 * always calls finishStartMain before the normal finish.
 */
package com.taldatec.sone;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.http.AdvDetailParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.AdvInfo;

/**
 * 活动详情页
 */
public class AdvDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "AdvDetailActivity";
	
	/**
	 * Taken from the "dataId" extra; it is used both in the H5 URL and as the advertisingId
	 * request parameter.
	 */
	protected String mDataId;//数据ID
	protected WebView mWebView;
	/**
	 * Read from the "id" extra and passed to setMessageReaded; when the extra is absent it stays 0
	 * and setMessageReaded is not called.
	 */
	protected int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataId = getIntent().getStringExtra("dataId");
		if(getIntent().hasExtra("id")){
			mId = getIntent().getIntExtra("id", 0);
			setMessageReaded(mId);
		}
		initView();
		
		// For dataType "5" the %dataId and %token placeholders are replaced and the page is shown
		// with no image or content, so both prompts answer null. Any other type, including a
		// missing one, goes to the server request instead.
		if("5".equals(getIntent().getStringExtra("dataType"))){//活动的H5
			String url = "http://h5.example:9080/o2o/pushMessage/detail?id=%dataId&token=%token";
			url = url.replace("%dataId", mDataId);
			url = url.replace("%token", Global.currentLoginUser().token);
			showInfo(url, null, null);
		}else{
			loadDetailData();
		}
	}

	protected void initView(){
		setContentView(R.layout.activity_advdetail);
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText("");
		mWebView = (WebView)findViewById(R.id.webview_activity_advdetail);
		initWebSettings();
	}
	
	protected void initWebSettings(){
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// Appends the app's versionCode and versionName to the default user agent; if the package
		// lookup throws, the default string is set unchanged.
		String userAgent = webSettings.getUserAgentString();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			int appVersion = info.versionCode;
			String versionName = info.versionName;
			userAgent += " (app sone-Android; versionCode "+appVersion+"; versionName "+versionName +")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		webSettings.setUserAgentString(userAgent);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ivBack_common_title){
			finish();
		}
	}
	
	
	/**
	 * 加载详情数据
	 */
	protected void loadDetailData(){
		showProgressDialog(getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("advertisingId", mDataId);
		httpRequest.exec("advertising/queryone", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int statusCode, String exception) {
				dismissProgressDialog();
				// The page is shown only when the default callback check passes and the parser
				// result is 2; in every other case the dialog is just dismissed.
				if(doDefaultCallback(data, statusCode, exception)){
					AdvDetailParser parser = new AdvDetailParser(data);
					int result = doDefaultParser(parser);
					if(result==2){
						AdvInfo advInfo = parser.data.body;
						showInfo(advInfo.url, advInfo.secondImagePath, advInfo.content);
					}
				}
			}
		});
	}
	
	/**
	 * 展示信息
	 * @param imageUrl
	 * @param content
	 */
	protected void showInfo(String url, String imageUrl, String content){
		mWebView.setWebChromeClient(new ClientWebChromeClient(this, imageUrl, content));
		// A null or empty URL falls back to the bundled template page. The chrome client set above
		// is in place before either load starts.
		if(TextUtils.isEmpty(url)){
			mWebView.loadUrl("file:///android_asset/hd_template.html");
		}else{
			mWebView.loadUrl(url);
		}
	}
	
	/**
	 * Answers JavaScript prompt() calls from the page. The message "getImageUrl" or "getContent"
	 * returns the value stored here, and any other message goes to CustomWebChromeClient.
	 */
	private class ClientWebChromeClient extends CustomWebChromeClient{
		private String mImageUrl;
		private String mContent;

		public ClientWebChromeClient(Activity activity, String imageUrl, String content) {
			super(activity);
			mImageUrl = imageUrl;
			mContent = content;
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			try {
				if("getImageUrl".equals(message)){
					result.confirm(mImageUrl);
				}else if("getContent".equals(message)){
					result.confirm(mContent);
				}else{
					super.onJsPrompt(view, url, message, defaultValue, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.cancel();
			}
			// Always returns true, marking the prompt as handled. On an exception the prompt is
			// cancelled, so the script's prompt() gets null.
			return true;
		}
		
	}
	
	@Override
	public void finish() {
		// finishStartMain runs before super.finish() on every exit, including the title back
		// button.
		finishStartMain();
		super.finish();
	}
}
