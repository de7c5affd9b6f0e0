/*
 * Returns the "id" of a JSON object body as a string. Returns null for an empty body, invalid
 * JSON, or a missing or null id.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistParser extends BaseParser<String> {

	public RegistParser(String data) {
		super(data);
	}

	@Override
	protected String parseBody(String body) {
		String data = null;
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONObject jsonObj = new JSONObject(body);
				if (jsonObj.has("id") && !jsonObj.isNull("id")) {
					data = jsonObj.getString("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
}
