/*
 * Decodes a JSON array body into a list of OrderInfo with Gson. An empty or null body returns
 * null, and Gson errors on malformed JSON propagate to the caller.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.OrderInfo;

import java.util.List;

public class OrderListParser extends BaseParser<List<OrderInfo>> {

	public OrderListParser(String data) {
		super(data);
	}

	@Override
	protected List<OrderInfo> parseBody(String body) {
		List<OrderInfo> list = null;
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
	        list = gson.fromJson(body, new TypeToken<List<OrderInfo>>(){}.getType());
		}
		return list;
	}
}
