/*
 * Maps the body object to a single CreditManagerListInfo, the same model whose list
 * CreditManagerListParser reads.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreditManagerListInfo;

public class CreditDetailParser extends BaseParser<CreditManagerListInfo> {
    public CreditDetailParser(String json) {
        super(json);
    }

    @Override
    protected CreditManagerListInfo parseBody(String json) {
        // Empty text gives null. A Gson mismatch throws out to the BaseParser constructor, where
        // it is caught.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<CreditManagerListInfo>() {
            }.getType());
        }
        return null;
    }
}
