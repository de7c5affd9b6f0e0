/*
 * Maps the body's JSON array into a list of AddressInfo with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.AddressInfo;

import java.util.List;

public class AddressListParser extends BaseParser<List<AddressInfo>> {
    public AddressListParser(String json) {
        super(json);
    }

    @Override
    protected List<AddressInfo> parseBody(String json) {
        // Gson mapping errors are not caught here; they reach the BaseParser constructor's catch,
        // so the body stays unset rather than partly filled.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<AddressInfo>>() {}.getType());
        }
        return null;
    }
}
