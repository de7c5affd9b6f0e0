/*
 * Provides static helpers for the server-side shopping cart: item count, two add variants, query
 * and delete. Each helper builds a fresh HttpRequest, adds body parameters and executes a cart
 * path. In the callback, the calling BaseActivity first applies its default response handling
 * (doDefaultCallback) and then its default parsing (doDefaultParser). A non-zero parse result
 * counts as success, and the outcome goes to one OnResultListener method; a null listener is
 * allowed. Failure paths call the same method with false and a default value.
 */
package com.taldatec.sone.common;

import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.http.AddCartParser;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.NetworkCartCountParser;
import com.taldatec.sone.http.NetworkCartListParser;
import com.taldatec.sone.http.SimpleParser;
import com.taldatec.sone.model.AddCarParamInfo;
import com.taldatec.sone.model.GoodsGroupInfo;

import java.util.List;

/**
 * 网络购物车操作
 */
public class NetworkCartOperation {
	
	private static final String TAG = "NetworkCartOperation";
	
	/**
	 * 获取条目数
	 */
	public static void getCount(final BaseActivity context, final OnResultListener listener){
		// A new request object is made per call, so concurrent cart calls share no state here.
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.exec("cart/count", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int errno, String desc) {
				// When the activity's default handling rejects the response, control drops to the
				// failure report below.
				if(context.doDefaultCallback(data, errno, desc)){
					NetworkCartCountParser parser = new NetworkCartCountParser(data);
					int result = context.doDefaultParser(parser);
					// 0 means parsing failed, and any other value is treated as success.
					if(result != 0){
						if(listener != null){
							listener.onGetCount(true, parser.data.body);
						}
						// Returning here keeps the failure callback below from also firing.
						return;
					}
				}
				if(listener != null){
					listener.onGetCount(false, 0);
				}
			}
		});
	}
	
	/**
	 * 添加
	 */
	public static void add(final BaseActivity context, int goodsBoughtType, List<AddCarParamInfo> goodss, final OnResultListener listener){
		HttpRequest httpRequest = new HttpRequest(context);
		// The buy type and goods list go in the request body.
		httpRequest.addBodyParam("type", goodsBoughtType);
		httpRequest.addBodyParam("goodss",goodss);
		httpRequest.exec("cart/add", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int errno, String desc) {
				if(context.doDefaultCallback(data, errno, desc)){
					SimpleParser parser = new SimpleParser(data);
					int result = context.doDefaultParser(parser);
					if(result != 0){
						if(listener != null){
							listener.onAdd(true);
						}
						return;
					}
				}
				if(listener != null){
					listener.onAdd(false);
				}
			}
		});
	}
	
	/**
	 * Unlike the shorter add, this one parses with AddCartParser and reports through the
	 * two-argument onAdd with the response body. Callers must override that overload to see the
	 * result.
	 */
	public static void add(final BaseActivity context, int goodsBoughtType, List<AddCarParamInfo> goodss, int sourceFlag, String couponId, final OnResultListener listener){
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.addBodyParam("type", goodsBoughtType);
		httpRequest.addBodyParam("goodss",goodss);
		httpRequest.addBodyParam("sourceFlag",sourceFlag);
		httpRequest.addBodyParam("couponId",couponId);
		httpRequest.exec("cart/add", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int errno, String desc) {
				if(context.doDefaultCallback(data, errno, desc)){
					AddCartParser parser = new AddCartParser(data);
					int result = context.doDefaultParser(parser);
					if(result != 0){
						if(listener != null){
							listener.onAdd(true,parser.data.body);;
						}
						return;
					}
				}
				if(listener != null){
					listener.onAdd(false, null);
				}
			}
		});
	}
	
	/**
	 * 查询
	 */
	public static void query(final BaseActivity context, final OnResultListener listener){
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.exec("cart/query", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int errno, String desc) {
				if(context.doDefaultCallback(data, errno, desc)){
					NetworkCartListParser parser = new NetworkCartListParser(data);
					int result = context.doDefaultParser(parser);
					if(result != 0){
						// 2 delivers the parsed goods groups, and 1 reports failure with null. Any
						// other non-zero result reaches the return below with no callback at all.
						if(result == 2){
							if(listener != null){
								listener.onQuery(true, parser.data.body);
							}
						}else if(result == 1){
							if(listener != null){
								listener.onQuery(false, null);
							}
						}
						return;
					}
				}
				if(listener != null){
					listener.onQuery(false, null);
				}
			}
		});
	}
	
	/**
	 * 删除购物车
	 */
	public static void delCart(final BaseActivity context, List<String> ids, final OnResultListener listener) {
		HttpRequest httpRequest = new HttpRequest(context);
		// Ids of the cart entries to remove, sent in the request body.
		httpRequest.addBodyParam("ids", ids);
		httpRequest.exec("cart/deletebyid", new HttpRequest.OnCallbackListener() {
			@Override
			public void onCallback(String data, int errno, String desc) {
				if(context.doDefaultCallback(data, errno, desc)){
					SimpleParser parser = new SimpleParser(data);
					int result = context.doDefaultParser(parser);
					if(result != 0){
						if(listener != null){
							listener.onDel(true);
						}
						return;
					}
				}
				if(listener != null){
					listener.onDel(false);
				}
			}
		});
	}
	
	/**
	 * Every callback has an empty default, so callers override only the ones for the operation
	 * they start.
	 */
	public static abstract class OnResultListener {
		/**
		 * 购物车条目数回调
		 */
		public void onGetCount(boolean success, int count) {
		}
		
		/**
		 * 添加回调
		 */
		public void onAdd(boolean success) {
		}
		
		/**
		 * 添加回调
		 */
		public void onAdd(boolean success,String desc) {
		}
		
		/**
		 * 查询回调
		 */
		public void onQuery(boolean success, List<GoodsGroupInfo> goodsGroups) {
		}
		
		/**
		 * 删除购物车回调
		 */
		public void onDel(boolean success) {
		}
	}
	
}
