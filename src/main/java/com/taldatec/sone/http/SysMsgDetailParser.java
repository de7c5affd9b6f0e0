/*
 * Maps a response body onto one SysMsgInfo through Gson; the constructor only hands the raw data
 * to BaseParser.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.SysMsgInfo;

public class SysMsgDetailParser extends BaseParser<SysMsgInfo>{

	public SysMsgDetailParser(String data) {
		super(data);		
	}

	@Override
	protected SysMsgInfo parseBody(String body) {
		SysMsgInfo msgInfo = null;
		// A null or empty body skips Gson and returns null.
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
			msgInfo = gson.fromJson(body, new TypeToken<SysMsgInfo>() {
			}.getType());
		}
		
		return msgInfo;
	}

}
