/*
 * Maps the body's JSON array into a list of CreditManagerListInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreditManagerListInfo;

import java.util.List;

public class CreditManagerListParser extends BaseParser<List<CreditManagerListInfo>> {
    public CreditManagerListParser(String json) {
        super(json);
    }

    @Override
    protected List<CreditManagerListInfo> parseBody(String json) {
        // An empty body returns null rather than an empty list. Mapping errors are not caught
        // here; the BaseParser constructor catches them and leaves the body unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<CreditManagerListInfo>>() {
            }.getType());
        }
        return null;
    }
}
