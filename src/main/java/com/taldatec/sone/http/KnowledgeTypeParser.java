/*
 * Deserializes a JSON array body into a list of KnowledgeTypes objects with Gson; a null or empty
 * body yields null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.KnowledgeTypes;

import java.util.List;

public class KnowledgeTypeParser extends BaseParser<List<KnowledgeTypes>>{

	public KnowledgeTypeParser(String data) {
		super(data);
	}

	@Override
	protected List<KnowledgeTypes> parseBody(String data) {
		List<KnowledgeTypes> result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// The anonymous TypeToken subclass carries List<KnowledgeTypes> to Gson at runtime.
			result = gson.fromJson(data, new TypeToken<List<KnowledgeTypes>>(){}.getType());
		}
		return result;
	}

}
