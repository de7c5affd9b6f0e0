/*
 * Builds a GoodsInfo list by hand with org.json rather than Gson, mapping response keys onto
 * GoodsInfo fields. Some key names differ from the field names, and each array element becomes one
 * GoodsInfo holding only the keys that are present and non-null.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.taldatec.sone.model.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectListParser extends BaseParser<List<GoodsInfo>> {
    public CollectListParser(String json) {
        super(json);
    }

    @Override
    protected List<GoodsInfo> parseBody(String json) {
        // This local list named data is separate from the inherited data field. It stays null for
        // an empty body, while a non-empty body that is not a JSON array gives an empty list.
        List<GoodsInfo> data = null;
        if (!TextUtils.isEmpty(json)) {
            data = new ArrayList<GoodsInfo>();
            try {
                JSONArray jsonArr = new JSONArray(json);
                // Each element maps to one GoodsInfo. Keys that are absent or JSON null leave that
                // field at its default.
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    GoodsInfo gInfo = new GoodsInfo();
                    // The record's own id goes to collectId, while goodsId becomes the goods id.
                    // For example, {"id":"7","goodsId":"3"} gives collectId "7" and id "3".
                    if (jsonObj.has("id") && !jsonObj.isNull("id"))
                        gInfo.collectId = jsonObj.getString("id");
                    if (jsonObj.has("goodsId") && !jsonObj.isNull("goodsId"))
                        gInfo.id = jsonObj.getString("goodsId");
                    if (jsonObj.has("goodsName") && !jsonObj.isNull("goodsName"))
                        gInfo.name = jsonObj.getString("goodsName");
                    // getDouble and getInt also accept numeric strings, so "12.5" gives 12.5. A
                    // non-numeric value throws and ends the loop.
                    if (jsonObj.has("price") && !jsonObj.isNull("price"))
                        gInfo.price = jsonObj.getDouble("price");
                    if (jsonObj.has("smallPath") && !jsonObj.isNull("smallPath"))
                        gInfo.smallPath = jsonObj.getString("smallPath");
                    if (jsonObj.has("num") && !jsonObj.isNull("num"))
                        gInfo.num = jsonObj.getInt("num");
                    if (jsonObj.has("unit") && !jsonObj.isNull("unit"))
                        gInfo.unit = jsonObj.getString("unit");
                    if (jsonObj.has("shelves") && !jsonObj.isNull("shelves"))
                        gInfo.shelves = jsonObj.getInt("shelves");
                    if (jsonObj.has("unitPrice") && !jsonObj.isNull("unitPrice"))
                        gInfo.unitPrice = jsonObj.getString("unitPrice");
                    if (jsonObj.has("packageUnit") && !jsonObj.isNull("packageUnit"))
                        gInfo.packageUnit = jsonObj.getString("packageUnit");
                    if (jsonObj.has("packageHint") && !jsonObj.isNull("packageHint"))
                        gInfo.packageHint = jsonObj.getString("packageHint");
                    if (jsonObj.has("dealerName") && !jsonObj.isNull("dealerName"))
                        gInfo.dealerName = jsonObj.getString("dealerName");
                    if (jsonObj.has("dealerAbbr") && !jsonObj.isNull("dealerAbbr"))
                        gInfo.dealerAbbr = jsonObj.getString("dealerAbbr");
                    if (jsonObj.has("dealerId") && !jsonObj.isNull("dealerId"))
                        gInfo.dealerId = jsonObj.getString("dealerId");
                    if (jsonObj.has("ruleId") && !jsonObj.isNull("ruleId"))
                        gInfo.ruleId = jsonObj.getString("ruleId");
                    // Each element is added only after all of its keys have been copied, so a
                    // failure partway through an element leaves that element out.
                    data.add(gInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
