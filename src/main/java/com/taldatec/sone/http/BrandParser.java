/*
 * Maps the body object to a single BrandInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.BrandInfo;

public class BrandParser extends BaseParser<BrandInfo> {
    public BrandParser(String json) {
        super(json);
    }

    @Override
    protected BrandInfo parseBody(String json) {
        // Empty text gives null. A body that is an array or otherwise malformed throws, and the
        // BaseParser constructor catches it.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<BrandInfo>() {
            }.getType());
        }
        return null;
    }
}
