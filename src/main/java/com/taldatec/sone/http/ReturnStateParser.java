/*
 * Returns the "status" of a JSON object body as a string, so a number 2 becomes "2". Returns null
 * for an empty body, invalid JSON, or a missing or null status.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnStateParser extends BaseParser<String> {
	public ReturnStateParser(String data) {
		super(data);
	}
	
	@Override
	protected String parseBody(String body) {
		String data = null;
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONObject jsonObj = new JSONObject(body);
				if (jsonObj.has("status") && !jsonObj.isNull("status")) {
					data = jsonObj.getString("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
