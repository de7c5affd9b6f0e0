/*
 * Maps the body's JSON array into a list of AdvInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.AdvInfo;

import java.util.List;

public class AdvListParser extends BaseParser<List<AdvInfo>> {
    public AdvListParser(String json) {
        super(json);
    }

    @Override
    protected List<AdvInfo> parseBody(String json) {
        // An empty body returns null rather than an empty list. A JSON array with no elements
        // gives an empty list.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<AdvInfo>>() {
            }.getType());
        }
        return null;
    }
}
