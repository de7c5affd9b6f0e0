/*
 * Deserializes a response body into one VersionInfo with Gson; the constructor passes the raw data
 * to BaseParser unchanged.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.VersionInfo;

public class VersionInfoParser extends BaseParser<VersionInfo> {

	public VersionInfoParser(String data) {
		super(data);
	}

	@Override
	protected VersionInfo parseBody(String body) {
		VersionInfo versionInfo = null;
		// For a null or empty body, Gson is skipped and null is returned.
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
			versionInfo = gson.fromJson(body, new TypeToken<VersionInfo>() {
			}.getType());
		}
		return versionInfo;
	}

}
