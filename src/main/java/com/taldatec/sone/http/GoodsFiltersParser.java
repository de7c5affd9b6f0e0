/*
 * Deserializes a JSON array body into a list of GoodsFilters objects with Gson; a null or empty
 * body yields null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.GoodsFilters;

import java.util.List;

public class GoodsFiltersParser extends BaseParser<List<GoodsFilters>>{

	public GoodsFiltersParser(String data) {
		super(data);
	}

	@Override
	protected List<GoodsFilters> parseBody(String data) {
		List<GoodsFilters> result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// Gson ignores JSON fields with no matching member, and members with no JSON field
			// keep their defaults.
			result = gson.fromJson(data, new TypeToken<List<GoodsFilters>>(){}.getType());
		}
		return result;
	}

}
