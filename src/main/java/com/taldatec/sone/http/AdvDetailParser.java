/*
 * Maps the body object to one AdvInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.AdvInfo;

public class AdvDetailParser extends BaseParser<AdvInfo> {
    public AdvDetailParser(String json) {
        super(json);
    }

    @Override
    protected AdvInfo parseBody(String json) {
        // Empty text gives null. Invalid JSON throws out to the BaseParser constructor, which
        // catches it and leaves the body unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<AdvInfo>() {
            }.getType());
        }
        return null;
    }
}
