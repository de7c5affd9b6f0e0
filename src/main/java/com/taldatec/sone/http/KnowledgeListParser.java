/*
 * Deserializes a JSON array body into a list of Knowledge records with Gson; a null or empty body
 * yields null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.Knowledge;

import java.util.List;

public class KnowledgeListParser extends BaseParser<List<Knowledge>> {

	public KnowledgeListParser(String data) {
		super(data);
	}

	@Override
	protected List<Knowledge> parseBody(String data) {
		List<Knowledge> result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// The TypeToken keeps the element type, so the items are Knowledge objects.
			result = gson.fromJson(data, new TypeToken<List<Knowledge>>(){}.getType());
		}
		return result;
	}

}
