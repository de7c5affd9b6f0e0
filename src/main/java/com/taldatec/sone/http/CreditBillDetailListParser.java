/*
 * Maps the body's JSON array into a list of CreditBillDetailInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreditBillDetailInfo;

import java.util.List;

public class CreditBillDetailListParser extends BaseParser<List<CreditBillDetailInfo>> {
    public CreditBillDetailListParser(String json) {
        super(json);
    }

    @Override
    protected List<CreditBillDetailInfo> parseBody(String json) {
        // Returns null for an empty body. A JSON array with no elements gives an empty list, and
        // Gson mapping errors are caught in the BaseParser constructor.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<CreditBillDetailInfo>>() {
            }.getType());
        }
        return null;
    }
}
