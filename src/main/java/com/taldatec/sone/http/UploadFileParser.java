/*
 * Converts a response body into a single UploadFileInfo using Gson; construction just forwards the
 * raw data to BaseParser.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.UploadFileInfo;

public class UploadFileParser extends BaseParser<UploadFileInfo> {

	public UploadFileParser(String data) {
		super(data);
	}

	@Override
	protected UploadFileInfo parseBody(String body) {
		UploadFileInfo uploadFileInfo = null;
		// A null or empty body gives a null result without calling Gson.
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
			uploadFileInfo = gson.fromJson(body,
					new TypeToken<UploadFileInfo>() {
					}.getType());
		}
		return uploadFileInfo;
	}

}
