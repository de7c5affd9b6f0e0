/*
 * Maps the body's JSON array into a list of CouponInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CouponInfo;

import java.util.List;

public class CouponListParser extends BaseParser<List<CouponInfo>> {
    public CouponListParser(String json) {
        super(json);
    }

    @Override
    protected List<CouponInfo> parseBody(String json) {
        // An empty body gives null. A Gson mismatch propagates to the BaseParser constructor,
        // which catches it and leaves the body unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<CouponInfo>>() {
            }.getType());
        }
        return null;
    }
}
