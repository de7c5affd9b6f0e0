/*
 * Deserializes a single JSON object body into one dealer record with Gson, returning null when the
 * body is null or empty.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.DealerInfo;

public class DealerInfoParser extends BaseParser<DealerInfo> {

	public DealerInfoParser(String data) {
		super(data);
	}

	@Override
	protected DealerInfo parseBody(String data) {
		DealerInfo result = null;
		if(!TextUtils.isEmpty(data)) {
			//使用gson解析
			Gson gson = new Gson();
			// A malformed body makes Gson throw, and nothing in this method catches it.
			result = gson.fromJson(data, new TypeToken<DealerInfo>(){}.getType());
		}
		return result;		
	}

}
