/*
 * Deserializes a JSON array body into a list of credit records with Gson; a null or empty body
 * yields null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreditRecordInfo;

import java.util.List;

public class CreditRecordListParser extends BaseParser<List<CreditRecordInfo>> {

	public CreditRecordListParser(String data) {
		super(data);
	}

	@Override
	protected List<CreditRecordInfo> parseBody(String data) {
		List<CreditRecordInfo> result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// The TypeToken keeps the element type, so Gson builds CreditRecordInfo items rather
			// than generic maps.
			result = gson.fromJson(data, new TypeToken<List<CreditRecordInfo>>(){}.getType());
		}
		return result;
	}

}
