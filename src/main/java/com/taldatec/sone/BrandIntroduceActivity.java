/*
 * Shows one brand's description in a WebView and links on to its goods list and help pages. The
 * brand passed as the "data" extra supplies the title and the ID. loadData asks the server for the
 * brand and puts the returned HTML description straight into the WebView. The WebView settings and
 * client must be set before that load, which is why initWebSettings runs ahead of loadData in
 * onCreate.
 */
package com.taldatec.sone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldatec.sone.http.BrandParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.model.BrandInfo;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.SToast;

/**
 * 品牌介绍
 */
public class BrandIntroduceActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "BrandIntroduceActivity";
	private WebView mWebView;
	private BrandInfo mBrandInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_introduce);
		// initView and loadData read this directly, so the "data" extra is required. The click
		// handlers test it for null before use.
		mBrandInfo = (BrandInfo) getIntent().getSerializableExtra("data");
		initView();
		initWebSettings();
		loadData();
	}

	private void initView(){
		findViewById(R.id.ivBack_common_title).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle_common_title)).setText(mBrandInfo.name);
		mWebView = (WebView)findViewById(R.id.webView_activity_brand_introduce);
		findViewById(R.id.btnBuy_activity_brand_introduce).setOnClickListener(this);
		findViewById(R.id.btnHelp_activity_brand_introduce).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ivBack_common_title){
			finish();
		}else if(v.getId()==R.id.btnBuy_activity_brand_introduce){
			if(mBrandInfo!=null){
				Intent intent = new Intent(this, GoodsListActivity.class);
				intent.putExtra("brandId", mBrandInfo.id);
				intent.putExtra("brandName", mBrandInfo.name);
				startActivity(intent);
			}
		}else if(v.getId()==R.id.btnHelp_activity_brand_introduce){
			if(mBrandInfo!=null){
				Intent intent = new Intent(this, KnowledgeActivity.class);
				intent.putExtra("brandId", mBrandInfo.id);
				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * 加载品牌数据
	 */
	private void loadData(){
		showProgressDialog(getString(R.string.loading));
		HttpRequest httpRequest = new HttpRequest(this);
		httpRequest.addBodyParam("brandId", mBrandInfo.id);
		httpRequest.exec("brand/querybrand", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int statusCode, String exception) {
				dismissProgressDialog();
				if(doDefaultCallback(data, statusCode, exception)){
					BrandParser parser = new BrandParser(data);
					int result = doDefaultParser(parser);
					// A result of 1 shows the unknown-error toast and a result of 2 loads the
					// description; any other value shows nothing here.
					if(result==1){
						SToast.makeText(BrandIntroduceActivity.this, R.string.unknow_error, SToast.LENGTH_SHORT).show();
					}else if(result==2){
						// The description is loaded as an HTML string in UTF-8 with no base URL of
						// its own.
						mWebView.loadData(parser.data.body.desc, "text/html; charset=utf-8", "utf-8");
					}
				}
			}
		});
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
		
		String userAgent = webSettings.getUserAgentString();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			int appVersion = info.versionCode;
			String versionName = info.versionName;
			// Appends the app's versionCode and versionName to the default user agent; if the
			// lookup fails, the default is kept.
			userAgent += " (app sone-Android; versionCode "+appVersion+"; versionName "+versionName +")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		webSettings.setUserAgentString(userAgent);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is logged and then loaded in this same WebView rather than handed to
				// another app.
				LogHelper.d(TAG, "url="+url);
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load, so a page whose certificate fails does
				// not open.
				handler.cancel();
			}
		});
	}
}
