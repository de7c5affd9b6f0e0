/*
 * Builds an OrderInfo from an order detail body in two passes. First, Gson maps the whole object
 * onto OrderInfo. Second, org.json reads the "goods" array again and replaces goodsList with
 * GoodsInfo objects filled key by key. That pass maps keys such as goodsId, nums and goodsName
 * onto id, count and name, and decodes each giftsList with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.GiftsInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParser extends BaseParser<OrderInfo> {

	public OrderDetailParser(String data) {
		super(data);
	}

	@Override
	protected OrderInfo parseBody(String body) {
		OrderInfo orderInfo = null;
		if (!TextUtils.isEmpty(body)) {
			Gson gson = new Gson();
			// This runs outside the try, so a body Gson cannot parse throws from here, and the
			// JSONException handler covers only the second pass.
			orderInfo = gson.fromJson(body, new TypeToken<OrderInfo>(){}.getType());
			
			try {
				JSONObject jsonObj = new JSONObject(body);
				if (jsonObj.has("goods") && !jsonObj.isNull("goods")) {
					JSONArray jsonArr = jsonObj.getJSONArray("goods");
					// goodsList is replaced only when "goods" is present and non-null; otherwise
					// the value Gson set stays. The new list is installed before filling, so a
					// failing element leaves it holding only the earlier items.
					orderInfo.goodsList = new ArrayList<GoodsInfo>();
					for (int i = 0; i < jsonArr.length(); i++) 
					{
						JSONObject jsonGoods = jsonArr.getJSONObject(i);
						GoodsInfo goodsInfo = new GoodsInfo();
						if (jsonGoods.has("goodsId") && !jsonGoods.isNull("goodsId")) {
							goodsInfo.id = jsonGoods.getString("goodsId");
							
						}
						if (jsonGoods.has("nums") && !jsonGoods.isNull("nums")) {
							// nums fills count, while the separate num key fills num.
							goodsInfo.count = jsonGoods.getInt("nums");
						}
						
						if (jsonGoods.has("goodsName") && !jsonGoods.isNull("goodsName")) {
							goodsInfo.name = jsonGoods.getString("goodsName");
						}
						if (jsonGoods.has("price") && !jsonGoods.isNull("price")) {
							goodsInfo.price = jsonGoods.getDouble("price");
						}
						
						if (jsonGoods.has("smallPath") && !jsonGoods.isNull("smallPath")) {
							goodsInfo.smallPath = jsonGoods.getString("smallPath");
						}
						
						if (jsonGoods.has("num") && !jsonGoods.isNull("num")) {
							goodsInfo.num = jsonGoods.getInt("num");
						}
						if (jsonGoods.has("unit") && !jsonGoods.isNull("unit")) {
							goodsInfo.unit = jsonGoods.getString("unit");
						}
						
						//商品单价
						if (jsonGoods.has("unitPrice") && !jsonGoods.isNull("unitPrice")) {
							goodsInfo.unitPrice = jsonGoods.getString("unitPrice");
						}
						//单位
						if (jsonGoods.has("packageUnit") && !jsonGoods.isNull("packageUnit")) {
							goodsInfo.packageUnit = jsonGoods.getString("packageUnit");
						}
						//规格描述
						if (jsonGoods.has("packageHint") && !jsonGoods.isNull("packageHint")) {
							goodsInfo.packageHint = jsonGoods.getString("packageHint");
						}
						// 是否为促销商品
						if (jsonGoods.has("goodsBoughtType") && !jsonGoods.isNull("goodsBoughtType")) 
						{
							goodsInfo.goodsBoughtType = jsonGoods.getInt("goodsBoughtType");
						}
						// 活动id
						if (jsonGoods.has("activityId") && !jsonGoods.isNull("activityId")) {
							goodsInfo.activityId = jsonGoods.getString("activityId");
						}
						// 活动类型
						if (jsonGoods.has("activityType") && !jsonGoods.isNull("activityType")) {
							goodsInfo.activityType = jsonGoods.getInt("activityType");
						}
						// 赠品数量
						if (jsonGoods.has("giftsNums") && !jsonGoods.isNull("giftsNums")) {
							goodsInfo.giftsNums = jsonGoods.getInt("giftsNums");
						}
						// 赠品组
						if (jsonGoods.has("giftsList") && !jsonGoods.isNull("giftsList")) {
							// The array's JSON text is decoded again with Gson into GiftsInfo
							// objects. An error here is not a JSONException and escapes the catch.
							goodsInfo.giftsList =  new Gson().fromJson(
									jsonGoods.getString("giftsList"), 
										new TypeToken<List<GiftsInfo>>(){}.getType());
						}
						if (jsonGoods.has("ruleId") && !jsonGoods.isNull("ruleId")) {
							goodsInfo.ruleId = jsonGoods.getString("ruleId");
						}
						orderInfo.goodsList.add(goodsInfo);
					}
				}
			} catch (JSONException e) {
				// After a failure the order is still returned, with its Gson fields and whatever
				// goods were read.
				e.printStackTrace();
			}
		}
		return orderInfo;
	}
}
