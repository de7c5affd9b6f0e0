/*
 * Decodes a JSON array body into a list of NewsInfo with Gson. An empty or null body returns null,
 * and Gson errors on malformed JSON are not caught.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.NewsInfo;

import java.util.List;

public class NewsListParser extends BaseParser<List<NewsInfo>> {

	public NewsListParser(String data) {
		super(data);
	}

	@Override
	protected List<NewsInfo> parseBody(String body) {
		List<NewsInfo> list = null;
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
	        list = gson.fromJson(body, new TypeToken<List<NewsInfo>>(){}.getType());
		}
		return list;
	}

}
