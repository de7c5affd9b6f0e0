/*
 * Builds a list of goods from a JSON array by decoding each element with Gson, then reading that
 * element's single marketingGoodsRule object into the item's rule list. The static parseBodyData
 * does all the work, so other parsers, such as the one that reads a goodss field, can call it
 * without creating an instance.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.MarketingGoodsRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListParser extends BaseParser<List<GoodsInfo>> {

	public GoodsListParser(String data) {
		super(data);
	}

	@Override
	protected List<GoodsInfo> parseBody(String data) {
		return parseBodyData(data);		
	}

	/**
	 * Returns null for empty input. resultData is created before the array is parsed, so on an
	 * exception it returns the items decoded before the failure, or an empty list if the array
	 * itself fails to parse.
	 */
	public static List<GoodsInfo> parseBodyData(String data) {
		List<GoodsInfo> resultData = null;
		try {
			if(!TextUtils.isEmpty(data)) {
				resultData = new ArrayList<GoodsInfo>();
				JSONArray jsonGoodsArr = new JSONArray(data);
				Gson gson = new Gson();
				for(int i=0; i<jsonGoodsArr.length(); i++) {
					JSONObject jsonGoodsObj = jsonGoodsArr.getJSONObject(i);
					GoodsInfo goodsInfo = gson.fromJson(jsonGoodsObj.toString(), new TypeToken<GoodsInfo>(){}.getType());
					if(jsonGoodsObj.has("marketingGoodsRule") && !jsonGoodsObj.isNull("marketingGoodsRule")){
						MarketingGoodsRule marketingGoodsRule = new Gson().fromJson(jsonGoodsObj.getString("marketingGoodsRule"), new TypeToken<MarketingGoodsRule>(){}.getType());
						// Any non-null rule key gives the item a list, which is empty when the
						// rule decodes to null.
						goodsInfo.marketingGoodsRules = new ArrayList<MarketingGoodsRule>();
						if (marketingGoodsRule!=null) {
							goodsInfo.marketingGoodsRules = new ArrayList<MarketingGoodsRule>();
							goodsInfo.marketingGoodsRules.add(marketingGoodsRule);
						}
					}
					resultData.add(goodsInfo);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}

}
