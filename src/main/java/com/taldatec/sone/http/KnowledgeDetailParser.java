/*
 * Deserializes a single JSON object body into one Knowledge record with Gson, or returns null for
 * a null or empty body.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.Knowledge;

public class KnowledgeDetailParser extends BaseParser<Knowledge> {

	public KnowledgeDetailParser(String data) {
		super(data);
	}

	@Override
	protected Knowledge parseBody(String data) {
		Knowledge result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			result = gson.fromJson(data, new TypeToken<Knowledge>(){}.getType());
		}
		return result;		
	}

}
