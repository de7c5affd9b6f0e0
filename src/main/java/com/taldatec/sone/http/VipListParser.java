/*
 * Builds a list of GoodsInfo from a JSON array body with org.json, field by field rather than
 * through Gson, and tags every item as a VIP purchase. Each array element becomes one GoodsInfo
 * whose fields are filled only for keys that are present and non-null, so missing keys keep the
 * Java defaults. The result is never null: an empty body gives an empty list, and an unparsable
 * one gives an empty or partial list.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.taldatec.sone.model.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipListParser extends BaseParser<List<GoodsInfo>> {

    public VipListParser(String data) {
        super(data);
    }

    @Override
    protected List<GoodsInfo> parseBody(String body) {
        // Created up front so every exit path returns a list, empty when nothing is parsed.
        List<GoodsInfo> vipList = new ArrayList<GoodsInfo>();
        if (!TextUtils.isEmpty(body)) {
            try {

                JSONArray array = new JSONArray(body);

                // A JSONException anywhere stops the loop, and goods added before it stay in the
                // list; for example, an array of three whose second element is not an object
                // returns one item.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    GoodsInfo goods = new GoodsInfo();
                    // Type 1 marks a VIP purchase, matching the 0 normal, 1 VIP, 2 marketing codes
                    // used by GoodsInfo.
                    goods.goodsBoughtType = 1;

                    if (obj.has("goodsId") && !obj.isNull("goodsId")) {
                        goods.id = obj.getString("goodsId");
                    }
                    if (obj.has("name") && !obj.isNull("name")) {
                        goods.name = obj.getString("name");
                    }
                    // getDouble also accepts numeric strings; a non-numeric price throws and ends
                    // parsing.
                    if (obj.has("price") && !obj.isNull("price")) {
                        goods.price = obj.getDouble("price");
                    }
                    if (obj.has("smallPath") && !obj.isNull("smallPath")) {
                        goods.smallPath = obj.getString("smallPath");
                    }
                    if (obj.has("num") && !obj.isNull("num")) {
                        goods.num = obj.getInt("num");
                    }
                    if (obj.has("unit") && !obj.isNull("unit")) {
                        goods.unit = obj.getString("unit");
                    }
                    if (obj.has("shelves") && !obj.isNull("shelves")) {
                        goods.shelves = obj.getInt("shelves");
                    }
                    if (obj.has("originPrice") && !obj.isNull("originPrice")) {
                        goods.originPrice = obj.getDouble("originPrice");
                    }
                    if (obj.has("unitPrice") && !obj.isNull("unitPrice")) {
                        goods.unitPrice = obj.getString("unitPrice");
                    }
                    if (obj.has("packageUnit") && !obj.isNull("packageUnit")) {
                        goods.packageUnit = obj.getString("packageUnit");
                    }
                    if (obj.has("packageHint") && !obj.isNull("packageHint")) {
                        goods.packageHint = obj.getString("packageHint");
                    }
					if (obj.has("ruleId") && !obj.isNull("ruleId")) {
						goods.ruleId = obj.getString("ruleId");
					}
                    if (obj.has("dealerAbbr") && !obj.isNull("dealerAbbr")) {
                        goods.dealerAbbr = obj.getString("dealerAbbr");
                    }

                    vipList.add(goods);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return vipList;
    }

}
