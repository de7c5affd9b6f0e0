/*
 * Maps the body's JSON array into a list of BrandInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.BrandInfo;

import java.util.List;

public class BrandListParser extends BaseParser<List<BrandInfo>> {
    public BrandListParser(String json) {
        super(json);
    }

    @Override
    protected List<BrandInfo> parseBody(String json) {
        // Returns null for empty text. A JSON array with no elements yields an empty list instead,
        // so callers must handle both cases.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<BrandInfo>>() {
            }.getType());
        }
        return null;
    }
}
