/*
 * Maps the body's JSON array into a list of CreditBillInfo, the same model CreditBillDetailParser
 * reads one of.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreditBillInfo;

import java.util.List;

public class CreditBillListParser extends BaseParser<List<CreditBillInfo>> {
    public CreditBillListParser(String json) {
        super(json);
    }

    @Override
    protected List<CreditBillInfo> parseBody(String json) {
        // Null only for an empty body. Gson exceptions are caught by the BaseParser constructor,
        // so the body stays unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<CreditBillInfo>>() {
            }.getType());
        }
        return null;
    }
}
