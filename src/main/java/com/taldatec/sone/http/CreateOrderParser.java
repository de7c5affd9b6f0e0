/*
 * Maps the body object to one CreateOrderResult with Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.CreateOrderResult;

public class CreateOrderParser extends BaseParser<CreateOrderResult> {
    public CreateOrderParser(String json) {
        super(json);
    }

    @Override
    protected CreateOrderResult parseBody(String json) {
        // Empty text returns null. Any Gson exception propagates to the BaseParser constructor's
        // catch, so the caller sees an unset body.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<CreateOrderResult>() {
            }.getType());
        }
        return null;
    }
}
