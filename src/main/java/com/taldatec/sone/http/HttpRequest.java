/*
 * Wraps a body map, a header holding the method and app key, and optional paging into one JSON
 * envelope, then posts it to a fixed endpoint. It posts either through AQuery or on a worker
 * thread with HttpURLConnection. Callers fill the body with addBodyParam, optionally call
 * setPageParam, and then call exec. The worker path posts its result to mHandler, which is created
 * along with this object, so listeners run on the Looper of the thread that built it.
 */
package com.taldatec.sone.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.util.Base64;
import com.taldatec.sone.util.LogHelper;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest
{
	private final String TAG = "HttpRequest";
	
	private Context mContext;
	
	private RequestData mRequestObj;
	/**
	 * When set, builderData uses a Gson built with this strategy, so matching fields are left out
	 * of the JSON.
	 */
	private ExclusionStrategy mExclusionStrategy;
	;
	public HttpRequest(Context context)
	{
		mRequestObj = new RequestData();
		mContext = context;
	}
	
	public void setExclusionStrategies(ExclusionStrategy strategies) {
		mExclusionStrategy = strategies;
	}
	
	/**
	 * A value of -1 means no paging. builderData adds a page block only when pageSize is not -1
	 * and then resets both values, so paging covers a single request.
	 */
	private int pageSize = -1;
	private int pageIndex = -1;
	
	public void setPageParam(int pageNo, int pageSize){
		pageIndex = pageNo;
		this.pageSize = pageSize;
	}
	
	/**
	 * Returns the same map it fills. The body persists across calls, so every later exec on this
	 * instance sends it again; a repeated key replaces its earlier value.
	 */
	public Map<String, Object> addBodyParam(String key, Object paramValue){
		mRequestObj.body.put(key, paramValue);
		
		return mRequestObj.body;
	}
	
	/**
	 * Writes method and appkey into the shared RequestData before serializing, so each call
	 * overwrites the previous header on this instance.
	 */
	private String builderData(String method)
	{
		Gson gson;
		if(mExclusionStrategy == null)
			gson = new Gson();
		else
			gson = new GsonBuilder().setExclusionStrategies(mExclusionStrategy).create();
		mRequestObj.header.method = method;
		mRequestObj.header.appkey = Global.APPKEY;
		if (pageSize!=-1) {
			mRequestObj.page = new RequestData.Page();
			mRequestObj.page.pageSize = String.valueOf(pageSize);
			mRequestObj.page.pageIndex = String.valueOf(pageIndex);
			pageIndex = -1;
			pageSize = -1;
		}
		String jsonStr = gson.toJson(mRequestObj);
		LogHelper.d(TAG, "请求接口数据："+jsonStr);
		return jsonStr;
	}
	
	/**
	 * Appends a fixed suffix to the JSON text, hashes the result with MD5Utils.getMD5, and
	 * Base64-encodes that string's bytes; the output becomes the sign query parameter.
	 */
	public static String builderSign(String str)
	{
		String sign = MD5Utils.getMD5(str + "SIGN_SALT_PLACEHOLDER");
		return Base64.encode(sign.getBytes());
	}
	
	public interface OnCallbackListener
	{
		public void onCallback(String object, int status, String error);
	}
	
	/**
	 * Posts the envelope as a form field named json through AQuery, without a sign parameter.
	 */
	public void exec(final String method, AjaxCallback<JSONObject> callback)
	{
		String jsonStr = builderData(method);
		AQuery aQuery = new AQuery(mContext);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("json", jsonStr);
		callback.header("Content-Type", "application/json");
		aQuery.ajax("http://api.example:9080/", params, JSONObject.class, callback);
	}
	
	public void exec(final String method, final OnCallbackListener listener){
		if(!new NetworkUtil().isNetworkConnected(mContext)){
			callback(listener, method, null, -2, null);
		} else{
			new Thread(){
				@Override
				public void run() {
						
					try
					{
						String jsonStr = builderData(method);
						
						byte[] entity = jsonStr.getBytes("utf-8");
						String signUrl = "http://api.example:9080/" + method + "?sign=" + builderSign(jsonStr);
						URL url = new URL(signUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// The connection has 3 s to connect and 15 s to read; either timeout
						// surfaces as a SocketTimeoutException and gives status -1.
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(15000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
						OutputStream os = conn.getOutputStream();
						os.write(entity);
						os.flush();
						os.close();
						
						if(conn.getResponseCode() == 200)
						{
							InputStream inputStream = conn.getInputStream();
							String result = getStringFromInputStream(inputStream);
							inputStream.close();
							callback(listener, method, result, 200, "success");
						}
						else
						{
							callback(listener, method, null, conn.getResponseCode(), conn.getResponseMessage());
						}
						
					} catch (Exception e)
					{
						if(e instanceof SocketTimeoutException)
						{
							callback(listener, method, null, -1, "timeout");
						}
						else
						{
							e.printStackTrace();
							// Status values are 200 with the body on success, the HTTP code and
							// reason on other responses, -1 on timeout, -2 when offline, and 0
							// with the exception message otherwise.
							callback(listener, method, null, 0, e.getMessage());
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Nothing is sent for a null listener, which keeps dispatchMessage from casting and calling a
	 * null obj.
	 */
	private void callback(final OnCallbackListener listener, final String method, final String object, final int status, final String error)
	{
		if(listener != null)
		{
			Message msg = new Message();
			
			Bundle bundle = new Bundle();
			bundle.putString("method", method);
			bundle.putString("data", object);
			bundle.putInt("status", status);
			bundle.putString("error", error);
			msg.obj = listener;
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Because dispatchMessage is overridden, every message sent to this Handler is unpacked here
	 * and forwarded to its listener, bypassing handleMessage.
	 */
	private Handler mHandler = new Handler()
    {
    	public void dispatchMessage(Message msg)
    	{
    		OnCallbackListener listener = (OnCallbackListener) msg.obj;
    		String method = msg.getData().getString("method");
    		String object = msg.getData().getString("data");
    		int status = msg.getData().getInt("status");
    		String error = msg.getData().getString("error");
    		listener.onCallback(object,status,error);
    		LogHelper.d(TAG, "接口返回：method="+ method + ", object=" + object + ", status=" + status + ", error=" + error);
    	};
    };
	
	/**
	 * Joins lines without their line breaks and decodes them with the platform default charset.
	 */
	private String getStringFromInputStream(InputStream in) throws Exception
	{
		StringBuffer sb = new StringBuffer();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    String line;
	    while ((line = reader.readLine()) != null)
	    {
	        sb.append(line);
	    }
	    return sb.toString();
	}

}
