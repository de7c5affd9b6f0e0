/*
 * Pulls the "favoriteId" value out of the body object.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectParser extends BaseParser<String> {
    public CollectParser(String json) {
        super(json);
    }

    @Override
    protected String parseBody(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Returns null when favoriteId is absent or JSON null, or when the body is not an
                // object. A numeric id comes back as text, e.g. 42 gives "42".
                if (jsonObj.has("favoriteId") && !jsonObj.isNull("favoriteId"))
                    return jsonObj.getString("favoriteId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
