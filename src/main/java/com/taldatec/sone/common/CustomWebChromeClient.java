/*
 * Provides a WebChromeClient that passes file-chooser requests to a registered listener and turns
 * the JavaScript prompt call into a small bridge from page scripts to native code. In onJsPrompt
 * the prompt message acts as a method name and the default value as a JSON parameter string.
 * getUserInfo is answered only for bundled asset pages or pages on the listed own hosts.
 * getVersionCode returns the app's version code, and openGoodsDetail starts GoodsDetailActivity
 * from the activity given at construction. Every prompt is consumed, so the WebView never shows
 * its own prompt dialog.
 */
package com.taldatec.sone.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.taldatec.sone.GoodsDetailActivity;
import com.taldatec.sone.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class CustomWebChromeClient extends WebChromeClient {
	
	/**
	 * Tag for the goods-detail log line in onJsPrompt.
	 */
	private final String TAG = "CustomWebChromeClient";
	/** 本应用服务器的主机 */
	private static final List<String> OWN_HOSTS = Arrays.asList("api.example", "appserver.example", "appport.example",
			"h5.example", "api.shop.example", "portal.example");
	/**
	 * Activity used as the launch context for GoodsDetailActivity.
	 */
	private Activity mActivity;
	public CustomWebChromeClient(Activity mActivity){
		this.mActivity = mActivity;
	}
	

	
	public void openFileChooser(ValueCallback<Uri> uploadMsg) { 
        openFile(uploadMsg);   
    } 
	
    public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {  
    	openFile(uploadMsg);
    }
     
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
    	openFile(uploadMsg);
    }
     
    /**
     * If no listener has been set, the request is dropped and the callback is never invoked.
     */
    private void openFile(ValueCallback<Uri> uriValueCallback){
    	if(mOnOpenFileChooserListener != null){
    		mOnOpenFileChooserListener.onOpenFileChooser(uriValueCallback);
    	}
     }
    
	/** 本应用自己的网页：打包的页面或本应用服务器上的页面 */
	private static boolean isOwnPage(String url) {
		return url.startsWith("file:///android_asset/") || OWN_HOSTS.contains(Uri.parse(url).getHost());
	}

	/**
	 * Null until setOnOpenFileChooserListener is called.
	 */
	private OnOpenFileChooserListener mOnOpenFileChooserListener;
	public void setOnOpenFileChooserListener(OnOpenFileChooserListener listener){
		mOnOpenFileChooserListener = listener;
	}
	/**
	 * Implementations receive the WebView's callback and deliver the chosen file's Uri through it.
	 */
	public interface OnOpenFileChooserListener{
		public void onOpenFileChooser(ValueCallback<Uri> uriValueCallback);
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}



	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}



	@Override
	public boolean onJsPrompt(WebView view, String url, String method, String params, JsPromptResult result) {
		try {
			// On other pages this branch is skipped and the request falls through to the final
			// else, which cancels it.
			if("getUserInfo".equals(method) && isOwnPage(url)){//其他网页取不到登录用户信息
				Gson gson = new Gson();
				// Gson serializes a null user as the text "null", so a page with no logged-in user
				// receives that string.
				String userInfoJson = gson.toJson(Global.currentLoginUser());
				result.confirm(userInfoJson);
			}else if("getVersionCode".equals(method)){
				Context mContext = view.getContext();
				// A NameNotFoundException from this lookup is caught below and cancels the prompt.
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
				result.confirm(pi.versionCode+"");
			}else if("openGoodsDetail".equals(method)){
				// Invalid JSON yields null, so no activity is started, but the prompt is still
				// cancelled.
				JSONObject jsonParam = strObjToJsonObj(params);
				if(jsonParam != null){
					String goodsId = getString(jsonParam, "goodsId");
					// A missing goodsBoughtType arrives as 0, and missing string fields arrive as
					// null extras.
					int goodsBoughtType = getInt(jsonParam, "goodsBoughtType");
					String activityId = getString(jsonParam, "activityId");
					String ruleId = getString(jsonParam, "ruleId");
					LogHelper.d(TAG, "html5跳转到商品详情页面：goodsId="+goodsId+"，goodsBoughtType="+goodsBoughtType+"，activityId="+activityId+"，ruleId="+ruleId);
					
					Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
					intent.putExtra("goodsId", goodsId);
					intent.putExtra("goodsBoughtType", goodsBoughtType);
					intent.putExtra("activityId", activityId);
					intent.putExtra("ruleId", ruleId);
					mActivity.startActivity(intent);
				}
				// The page gets no return value for this method; only the navigation matters.
				result.cancel();
			}else{
				result.cancel();
			}
		} catch (Exception e) {
			// Any failure, including a null url in isOwnPage, ends in cancel so the page's prompt
			// call never hangs.
			e.printStackTrace();
			result.cancel();
		}
		// Returning true tells the WebView the prompt is handled, which suppresses the default
		// dialog.
		return true;
	}
	
	/**
	 * json字符串转json对象
	 * @param jsonObjStr json字符串
	 */
	protected JSONObject strObjToJsonObj(String jsonObjStr){
		// Stays null when parsing throws, and callers treat null as "no parameters".
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonObjStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/**
	 *  获取String值
	 *  @param key 参数名称
	 */
	protected String getString(JSONObject jsonObj, String key){
		// Returns null when the key is absent. A lookup that throws JSONException is printed and
		// also yields null.
		String value = null;
		try {
			if(jsonObj.has(key)){
				value = jsonObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 *  获取Int值
	 *  @param key 参数名称
	 */
	protected int getInt(JSONObject jsonObj, String key){
		// Returns 0 when the key is absent or the value cannot be read as an int. org.json coerces
		// numeric strings, so {"goodsBoughtType":"2"} gives 2 and {} gives 0.
		int value = 0;
		try {
			if(jsonObj.has(key)){
				value = jsonObj.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

}
