/*
 * Maps the body's JSON array into a list of BillInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.BillInfo;

import java.util.List;

public class BillInfoParser extends BaseParser<List<BillInfo>> {
    public BillInfoParser(String json) {
        super(json);
    }

    @Override
    protected List<BillInfo> parseBody(String json) {
        // An empty body gives null. A Gson mismatch throws out to the BaseParser constructor,
        // where it is caught and the body stays unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<BillInfo>>() {
            }.getType());
        }
        return null;
    }
}
