/*
 * Reads a JSON array of recommended goods into GoodsInfo objects. It copies goodsId to id, along
 * with smallPath, price and name. Here the name key is "name", not the "goodsName" used by the
 * cart and order parsers.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.taldatec.sone.model.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendGoodsParser extends BaseParser<List<GoodsInfo>> {

	public RecommendGoodsParser(String data) {
		super(data);
	}

	@Override
	protected List<GoodsInfo> parseBody(String body) {
		List<GoodsInfo> listData = null;
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONArray jsonArr = new JSONArray(body);
				// The list exists only once the array parses. An empty or non-array body returns
				// null, while "[]" returns an empty list.
				listData = new ArrayList<GoodsInfo>();
				for (int i = 0; i < jsonArr.length(); i++) 
				{
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					GoodsInfo goods = new GoodsInfo();
					if (jsonObj.has("goodsId") && !jsonObj.isNull("goodsId")) {
						goods.id = jsonObj.getString("goodsId");
					}
					if (jsonObj.has("smallPath") && !jsonObj.isNull("smallPath")) {
						goods.smallPath = jsonObj.getString("smallPath");
					}
					if (jsonObj.has("price") && !jsonObj.isNull("price")) {
						goods.price = jsonObj.getDouble("price");
					}
					if (jsonObj.has("name") && !jsonObj.isNull("name")) {
						goods.name = jsonObj.getString("name");
					}
					listData.add(goods);
				}
			} catch (Exception e) {
				// Any Exception, such as a non-numeric price, ends the loop, and the goods read so
				// far are returned.
				e.printStackTrace();
			}
		}
		return listData;
	}
}
