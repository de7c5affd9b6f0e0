/*
 * Maps a JSON object body onto ReturnsInfo with Gson. An empty or null body returns null, and Gson
 * parse errors are not caught here.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.ReturnsInfo;

public class ReturnsParser extends BaseParser<ReturnsInfo> {

	public ReturnsParser(String data) {
		super(data);
	}

	@Override
	protected ReturnsInfo parseBody(String body) {
		ReturnsInfo returnsInfo = null;
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
			returnsInfo = gson.fromJson(body, new TypeToken<ReturnsInfo>(){}.getType());
		}
		return returnsInfo;
	}
}
