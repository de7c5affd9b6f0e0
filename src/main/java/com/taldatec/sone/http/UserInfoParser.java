/*
 * Reads a response body into one UserInfo via Gson after BaseParser receives the raw data.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.UserInfo;

public class UserInfoParser extends BaseParser<UserInfo> {

	public UserInfoParser(String data) {
		super(data);
	}

	@Override
	protected UserInfo parseBody(String body) {
		UserInfo userInfo = null;
		// Returns null rather than parsing when the body is null or empty.
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
			userInfo = gson.fromJson(body, new TypeToken<UserInfo>() {
			}.getType());
		}
		return userInfo;
	}

}
