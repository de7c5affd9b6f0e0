/*
 * Deserializes a JSON array body into a list of dealer records with Gson; a null or empty body
 * gives null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.DealerInfo;

import java.util.List;

public class DealerListParser extends BaseParser<List<DealerInfo>> {

	public DealerListParser(String data) {
		super(data);
	}

	@Override
	protected List<DealerInfo> parseBody(String data) {
		List<DealerInfo> result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// A body that is the JSON literal null also comes back as null from Gson, so callers
			// see null in that case too.
			result = gson.fromJson(data, new TypeToken<List<DealerInfo>>(){}.getType());
		}
		return result;	
	}

}
