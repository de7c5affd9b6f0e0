/*
 * Decodes a JSON array body into a list of NewsType with Gson. An empty or null body returns null,
 * and Gson errors on malformed JSON are not caught.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.NewsType;

import java.util.List;

public class NewsTypeParser extends BaseParser<List<NewsType>> {

	public NewsTypeParser(String data) {
		super(data);
	}

	@Override
	protected List<NewsType> parseBody(String body) {
		List<NewsType> list = null;
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
	        list = gson.fromJson(body, new TypeToken<List<NewsType>>(){}.getType());
		}
		return list;
	}

}
