/*
 * Shows a dealer's certificate images in a WebView by loading a bundled HTML template. When the
 * view is created it configures the WebView and asks the host DealerMainActivity for dealer info,
 * passing itself as the callback, so the host must be that activity. When the info arrives with a
 * certificatePath list, a chrome client holding that list as JSON is installed and the template is
 * loaded. The page obtains the list by issuing a JavaScript prompt with the message
 * "getCertificateUrlList", which the client answers with the JSON.
 */
package com.taldatec.sone.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.taldatec.sone.DealerMainActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.common.CustomWebChromeClient;
import com.taldatec.sone.model.DealerInfo;

import java.util.List;

public class CertificateFragment extends BaseFragment implements
		DealerMainActivity.OnDealerInfoCallBackListener {
	
	private WebView mWebView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dealer_certificate, container, false);
		
		mWebView = (WebView) v.findViewById(R.id.webView_fragment_dealer_certificate);
		initWebSettings();
		
		((DealerMainActivity)getActivity()).getDealerInfo(this);
		
		return v;
	}
	
	@Override
	public void onDealerInfoCallBack(DealerInfo dealerInfo) {
		
		// Without a certificate list nothing is loaded and the WebView stays blank.
		if(dealerInfo.certificatePath != null){
			// The client is installed before loading so that it is in place when the page issues
			// its prompt.
			mWebView.setWebChromeClient(new ClientWebChromeClient(getActivity(), dealerInfo.certificatePath));
			mWebView.loadUrl("file:///android_asset/dealer_certificate_template.html");
		}
		
	}
	
	private class ClientWebChromeClient extends CustomWebChromeClient{
		private String imgsJsonStr;
		
		public ClientWebChromeClient(Activity ac, List<String> imgs){
			super(ac);
			if(imgs != null){
				imgsJsonStr = new Gson().toJson(imgs);
			}
		}
		
		/***
		 * html网页JS提示框
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
									JsPromptResult result) {
			// Any exception cancels the prompt instead of confirming it. Returning true tells the
			// WebView the prompt was handled here, so no dialog is shown.
			try {
				if ("getCertificateUrlList".equals(message)) {
					// The answer is the JSON array built in the constructor, for example two paths
					// become a two-element array of strings.
					result.confirm(imgsJsonStr);
					
				} else {
					super.onJsPrompt(view, url, message, defaultValue, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.cancel();
			}

			return true;
		}
	}
	
	/**
	 * Needs mWebView to be found first, which onCreateView does before calling this.
	 */
	protected void initWebSettings() {
	    // set browser
	    int webViewStyle = WebView.SCROLLBARS_INSIDE_OVERLAY;
	    mWebView.setScrollBarStyle(webViewStyle);

	    // 设置WebView属性，能够执行Javascript脚本
	    WebSettings s = mWebView.getSettings();
	    s.setDefaultTextEncodingName("utf-8");
	    s.setJavaScriptEnabled(true);
	    s.setSupportZoom(false);
	    s.setBuiltInZoomControls(false);

	    s.setDomStorageEnabled(true);
	    s.setLoadWithOverviewMode(true);
	    s.setAllowFileAccess(true); // 允许访问文件
	    s.setAppCacheEnabled(true);
	    s.setCacheMode(WebSettings.LOAD_DEFAULT);

	    // Appends the app's version code and version name to the default user agent; if the
	    // package lookup fails, the default string is kept.
	    String ua = s.getUserAgentString();
	    try {
	        PackageInfo info = getActivity()
	                .getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(),
	                        0);
	        ua += (" (app sone-Android; versionCode " + info.versionCode
	                + "; versionName " + info.versionName + ")");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    s.setUserAgentString(ua);

	    // Every navigation is loaded in this same WebView, and returning true stops the system
	    // from also handling the URL.
	    mWebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // 在本WebView中加载URL，不跳转外部浏览器
	            view.loadUrl(url);
	            return true;
	        }
	    });
	}
	
}
