/*
 * Pulls the "desc" string out of the body object.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCartParser extends BaseParser<String> {
    public AddCartParser(String json) {
        super(json);
    }

    @Override
    protected String parseBody(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Returns null when desc is absent or JSON null, and also when the body is not an
                // object. A numeric desc comes back as its text.
                if (jsonObj.has("desc") && !jsonObj.isNull("desc"))
                    return jsonObj.getString("desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
