/*
 * Reads a JSON object body, keeps its optional desc text for getDesc, and hands its goodss array
 * text to GoodsListParser.parseBodyData to build the goods list.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.taldatec.sone.model.GoodsInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableGoodsParser extends BaseParser<List<GoodsInfo>> {

	public String getDesc() {
		return mDesc;
	}
	
	private String mDesc;

	public EnableGoodsParser(String data) {
		super(data);
	}

	@Override
	protected List<GoodsInfo> parseBody(String data) {
		if(!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObj = new JSONObject(data);
				if(jsonObj.has("desc") && !jsonObj.isNull("desc"))
					mDesc = jsonObj.getString("desc");
				if(jsonObj.has("goodss") && !jsonObj.isNull("goodss")){
					return GoodsListParser.parseBodyData(jsonObj.getString("goodss"));
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		// Null comes back for an empty body, a missing or null goodss key, or invalid JSON; desc
		// may still have been set before that.
		return null;
	}

}
