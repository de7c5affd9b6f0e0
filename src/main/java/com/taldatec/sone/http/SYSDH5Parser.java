/*
 * Returns the "url" of a JSON object body as a string. Returns null for an empty body, invalid
 * JSON, or a missing or null url.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SYSDH5Parser extends BaseParser<String> {

	public SYSDH5Parser(String data) {
		super(data);
	}

	@Override
	protected String parseBody(String body) {
		String data = null;
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONObject jsonObj = new JSONObject(body);
				if (jsonObj.has("url") && !jsonObj.isNull("url")) {
					data = jsonObj.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
}
