/*
 * Converts a cart response body, a JSON array of dealer groups, into a list of GoodsGroupInfo.
 * Each group holds one flat list of GoodsInfo, collected from every floor in that group. A floor
 * can carry a discount rule, which is built into a MarketingGoodsRule. If the floor has an id,
 * each item under it points to that rule, and the floor's last item is flagged. Nested rule data
 * is decoded with Gson. Everything else is read key by key with org.json, and absent or null keys
 * are skipped.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.GoodsGroupInfo;
import com.taldatec.sone.model.GoodsInfo;
import com.taldatec.sone.model.MarketingGoodsRule;
import com.taldatec.sone.model.MarketingGoodsRuleEntry;
import com.taldatec.sone.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCartListParser extends BaseParser<List<GoodsGroupInfo>> {

	public NetworkCartListParser(String data) {
		super(data);
	}

	@Override
	protected List<GoodsGroupInfo> parseBody(String body) {
		// The list is created before the emptiness check, so an empty or null body returns an
		// empty list, not null as in several sibling parsers.
		List<GoodsGroupInfo> list = new ArrayList<GoodsGroupInfo>();
		if (!TextUtils.isEmpty(body)) {
			// A JSONException, such as a non-object element or a non-numeric price, ends the outer
			// loop. The groups already added are returned, and the group being built is dropped,
			// because it is added only at the end of its iteration. Gson errors are not
			// JSONException and are not caught here.
			try {
				JSONArray jsonArr = new JSONArray(body);
				for (int i = 0; i < jsonArr.length(); i++) 
				{
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					GoodsGroupInfo groupInfo = new GoodsGroupInfo();
					if (jsonObj.has("dealerId") && !jsonObj.isNull("dealerId")) {
						groupInfo.dealerId = jsonObj.getString("dealerId");
					}
					if (jsonObj.has("dealerName") && !jsonObj.isNull("dealerName")) {
						groupInfo.dealerName = jsonObj.getString("dealerName");
					}
					if (jsonObj.has("availableLoans") && !jsonObj.isNull("availableLoans")) {
						groupInfo.availableLoans = jsonObj.getDouble("availableLoans");
					}
					// mGoods is set even when floorList is absent, so a group with no floors has
					// an empty list rather than null.
					groupInfo.mGoods = new ArrayList<GoodsInfo>();
					// Items from every floor go into the same mGoods list in floor order. After
					// this, the floor boundary is known only through floorInfo and floorLast.
					if (jsonObj.has("floorList") && !jsonObj.isNull("floorList")) {
						JSONArray jsonFloorArr = jsonObj.getJSONArray("floorList");
						for (int f = 0; f < jsonFloorArr.length(); f++) 
						{
							JSONObject jsonFloorObj = jsonFloorArr.getJSONObject(f);
							MarketingGoodsRule floorInfo = new MarketingGoodsRule();
							if (jsonFloorObj.has("id") && !jsonFloorObj.isNull("id")) {
								floorInfo.id = jsonFloorObj.getString("id");
							}
							if (jsonFloorObj.has("beginTime") && !jsonFloorObj.isNull("beginTime")) {
								String beginTimeStr = jsonFloorObj.getString("beginTime");
								// Begin and end times are read with the fixed pattern "yyyy-MM-dd
								// HH:mm:ss".
								floorInfo.beginTime = DateUtil.parse(beginTimeStr, "yyyy-MM-dd HH:mm:ss");
							}
							if (jsonFloorObj.has("endTime") && !jsonFloorObj.isNull("endTime")) {
								String endTimeStr = jsonFloorObj.getString("endTime");
								floorInfo.endTime = DateUtil.parse(endTimeStr, "yyyy-MM-dd HH:mm:ss");
							}
							if (jsonFloorObj.has("discountDesc") && !jsonFloorObj.isNull("discountDesc")) {
								floorInfo.hint = jsonFloorObj.getString("discountDesc");
							}
							if (jsonFloorObj.has("marketingGoodsRuleEntrys") 
									&& !jsonFloorObj.isNull("marketingGoodsRuleEntrys")) 
							{
								// getString on an array value returns its JSON text, which Gson
								// then decodes into the entry list.
								floorInfo.marketingGoodsRuleEntrys = 
										new Gson().fromJson(jsonFloorObj.getString("marketingGoodsRuleEntrys"), 
												new TypeToken<List<MarketingGoodsRuleEntry>>(){}.getType());
							}
							// A floor without an id counts as having no discount. Its rule is
							// discarded and its items get no floorInfo, but they are still added
							// to the group.
							if (TextUtils.isEmpty(floorInfo.id)) {
								floorInfo = null;
							}
							if (jsonFloorObj.has("shoppingGoodsItems") && !jsonFloorObj.isNull("shoppingGoodsItems")) 
							{
								JSONArray goodsJsonArr = jsonFloorObj.getJSONArray("shoppingGoodsItems");
								for (int j = 0; j < goodsJsonArr.length(); j++) 
								{
									JSONObject goodsJsonObj = goodsJsonArr.getJSONObject(j);
									GoodsInfo gInfo = new GoodsInfo();
									/** 折扣 */
									if (floorInfo != null) {
										// Every item of one floor shares this single rule
										// instance. floorLast is true only at index length-1, so
										// in a floor of 3 items only j=2 is marked.
										gInfo.floorInfo = floorInfo;
										/** 是否是当前折扣商品的最后一个 */
										gInfo.floorLast = (j == (goodsJsonArr.length() - 1)) ? true : false;
									}
									if (goodsJsonObj.has("id") && !goodsJsonObj.isNull("id")) {
										// The two keys are distinct: "id" is the cart line id and
										// goes to cartId, while "goodsId" goes to id.
										gInfo.cartId = goodsJsonObj.getString("id");
									}
									if (goodsJsonObj.has("goodsId") && !goodsJsonObj.isNull("goodsId")) {
										gInfo.id  = goodsJsonObj.getString("goodsId");
									}
									if (goodsJsonObj.has("goodsName") && !goodsJsonObj.isNull("goodsName")) {
										gInfo.name = goodsJsonObj.getString("goodsName");
									}
									if (goodsJsonObj.has("price") && !goodsJsonObj.isNull("price")) {
										gInfo.price = goodsJsonObj.getDouble("price");
									}
									if (goodsJsonObj.has("smallPath") && !goodsJsonObj.isNull("smallPath")) {
										gInfo.smallPath = goodsJsonObj.getString("smallPath");
									}
									if (goodsJsonObj.has("num") && !goodsJsonObj.isNull("num")) {
										gInfo.num = goodsJsonObj.getInt("num");
									}
									if (goodsJsonObj.has("unit") && !goodsJsonObj.isNull("unit")) {
										gInfo.unit = goodsJsonObj.getString("unit");
									}
									if (goodsJsonObj.has("shelves") && !goodsJsonObj.isNull("shelves")) {
										gInfo.shelves = goodsJsonObj.getInt("shelves");
									}
									
									if (goodsJsonObj.has("nums") && !goodsJsonObj.isNull("nums")) {
										// Both "num" and "nums" can appear: num fills num and nums
										// fills count.
										gInfo.count = goodsJsonObj.getInt("nums");
									}
									if (goodsJsonObj.has("goodsBoughtType") && !goodsJsonObj.isNull("goodsBoughtType")) {
										gInfo.goodsBoughtType = goodsJsonObj.getInt("goodsBoughtType");
									}
									
									// 原价
									if (goodsJsonObj.has("originPrice") && !goodsJsonObj.isNull("originPrice")) {
										gInfo.originPrice = goodsJsonObj.getDouble("originPrice");
									}
									// 活动id
									if (goodsJsonObj.has("activityId") && !goodsJsonObj.isNull("activityId")) {
										gInfo.activityId = goodsJsonObj.getString("activityId");
									}
									// 活动标题
									if (goodsJsonObj.has("activityName") && !goodsJsonObj.isNull("activityName")) {
										gInfo.activityName = goodsJsonObj.getString("activityName");
									}
									// 描述（如赠品，折扣信息）
									if (goodsJsonObj.has("hint") && !goodsJsonObj.isNull("hint")) {
										gInfo.hint = goodsJsonObj.getString("hint");
									}
									if (goodsJsonObj.has("unitPrice") && !goodsJsonObj.isNull("unitPrice")) {
										gInfo.unitPrice = goodsJsonObj.getString("unitPrice");
									}
									if (goodsJsonObj.has("packageUnit") && !goodsJsonObj.isNull("packageUnit")) {
										gInfo.packageUnit = goodsJsonObj.getString("packageUnit");
									}
									if (goodsJsonObj.has("packageHint") && !goodsJsonObj.isNull("packageHint")) {
										gInfo.packageHint = goodsJsonObj.getString("packageHint");
									}
	
									if (goodsJsonObj.has("marketingGoodsRule") 
											&& !goodsJsonObj.isNull("marketingGoodsRule")) 
									{
										MarketingGoodsRule marketingGoodsRule = 
												new Gson().fromJson(goodsJsonObj.getString("marketingGoodsRule"),
														new TypeToken<MarketingGoodsRule>(){}.getType());
										// When the key is present but Gson yields null, the item
										// ends up with an empty rule list instead of none.
										gInfo.marketingGoodsRules = new ArrayList<MarketingGoodsRule>();
										if (marketingGoodsRule != null) 
										{
											// The type records whether the item sits under a floor
											// with an id. For example, an item under floor "x"
											// gets 1, and an item under a floor with no id gets 0.
											marketingGoodsRule.type = floorInfo == null ? 0 : 1;
											gInfo.marketingGoodsRules = new ArrayList<MarketingGoodsRule>();
											gInfo.marketingGoodsRules.add(marketingGoodsRule);
										}
									}
									if (goodsJsonObj.has("ruleId") && !goodsJsonObj.isNull("ruleId")) {
										gInfo.ruleId = goodsJsonObj.getString("ruleId");
									}
									groupInfo.mGoods.add(gInfo);
								}
							}
						}
					}
					list.add(groupInfo);
				}
			} catch (JSONException e) {
				// Failures are only printed, so a caller cannot tell a partial list from a
				// complete one.
				e.printStackTrace();
			}
		}
		return list;
	}

}
