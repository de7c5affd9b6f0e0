/*
 * Maps the body array to an ArrayList of AreaInfo, typed as the concrete list class.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.AreaInfo;

import java.util.ArrayList;

public class AreaInfoParser extends BaseParser<ArrayList<AreaInfo>> {
    public AreaInfoParser(String json) {
        super(json);
    }

    @Override
    protected ArrayList<AreaInfo> parseBody(String json) {
        // Callers receive null for an empty body, so any use of the list needs a null check. Gson
        // errors are handled by the BaseParser constructor.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<ArrayList<AreaInfo>>() {
            }.getType());
        }
        return null;
    }
}
