/*
 * Maps the body object to a single CreditBillInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreditBillInfo;

public class CreditBillDetailParser extends BaseParser<CreditBillInfo> {
    public CreditBillDetailParser(String json) {
        super(json);
    }

    @Override
    protected CreditBillInfo parseBody(String json) {
        // An empty body gives null. An array body or malformed JSON throws, and the BaseParser
        // constructor catches it.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<CreditBillInfo>() {
            }.getType());
        }
        return null;
    }
}
