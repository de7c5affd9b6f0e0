/*
 * Parses a response body into one UpdateBeforePayInfo object with Gson, passing the raw data
 * string up to BaseParser's constructor.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.UpdateBeforePayInfo;

public class UpdateBeforePayParser extends BaseParser<UpdateBeforePayInfo>
{

    public UpdateBeforePayParser(final String data)
    {
        super(data);
    }

    @Override
    protected UpdateBeforePayInfo parseBody(final String body)
    {
        UpdateBeforePayInfo obj = null;

        // A null or empty body returns null; malformed JSON is not caught here, so Gson's
        // exception propagates to the caller.
        if (!TextUtils.isEmpty(body))
        {
            Gson gson = new Gson();
            obj = gson.fromJson(body, new TypeToken<UpdateBeforePayInfo>()
            {
            }.getType());
        }

        return obj;
    }

}
