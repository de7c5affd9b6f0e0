/*
 * Reads the count field from a JSON object body as an Integer. It falls back to 0 for an empty
 * body, a missing or null count, or invalid JSON.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCartCountParser extends BaseParser<Integer> {

	public NetworkCartCountParser(String data) {
		super(data);
	}

	@Override
	protected Integer parseBody(String data) {
		if(!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if(jsonObject.has("count") && !jsonObject.isNull("count"))
					return jsonObject.getInt("count");
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
}
