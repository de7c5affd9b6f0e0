/*
 * Deserializes a JSON array body into a list of goods categories with Gson; a null or empty body
 * yields null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.GoodsCategory;

import java.util.List;

public class GoodsCategoryParser extends BaseParser<List<GoodsCategory>>{

	public GoodsCategoryParser(String data) {
		super(data);
	}

	@Override
	protected List<GoodsCategory> parseBody(String data) {
		List<GoodsCategory> result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// The anonymous TypeToken subclass carries List<GoodsCategory> to Gson at runtime.
			result = gson.fromJson(data, new TypeToken<List<GoodsCategory>>(){}.getType());
		}
		return result;		
	}

}
