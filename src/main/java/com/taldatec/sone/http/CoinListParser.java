/*
 * Maps the body's JSON array into a list of CoinInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CoinInfo;

import java.util.List;

public class CoinListParser extends BaseParser<List<CoinInfo>> {
    public CoinListParser(String json) {
        super(json);
    }

    @Override
    protected List<CoinInfo> parseBody(String json) {
        // Null is returned only for an empty body. Parse failures are left for the BaseParser
        // constructor to catch, so the body stays unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<CoinInfo>>() {
            }.getType());
        }
        return null;
    }
}
