/*
 * Deserializes a single JSON object body into one goods record with Gson, or returns null for a
 * null or empty body.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.GoodsInfo;

public class GoodsDetailParser extends BaseParser<GoodsInfo> {

	public GoodsDetailParser(String data) {
		super(data);
	}

	@Override
	protected GoodsInfo parseBody(String data) {
		GoodsInfo result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			result = gson.fromJson(data, new TypeToken<GoodsInfo>(){}.getType());
		}
		return result;		
	}

}
