/*
 * Decodes a JSON array body into a list of RepayCreditBillListInfo with Gson. An empty or null
 * body returns null, and Gson errors on malformed JSON are not caught here.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.RepayCreditBillListInfo;

import java.util.List;

public class RepayCreditBillListParser extends BaseParser<List<RepayCreditBillListInfo>> {

	public RepayCreditBillListParser(String data) {
		super(data);
	}

	@Override
	protected List<RepayCreditBillListInfo> parseBody(String body) {
		List<RepayCreditBillListInfo> list = null;
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
	        list = gson.fromJson(body, new TypeToken<List<RepayCreditBillListInfo>>(){}.getType());
		}
		return list;
	}

}
