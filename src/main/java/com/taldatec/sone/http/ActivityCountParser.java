/*
 * Parses a response body holding an object with an integer "count".
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import org.json.JSONObject;

public class ActivityCountParser extends BaseParser<Integer> {
    public ActivityCountParser(String json) {
        super(json);
    }

    @Override
    protected Integer parseBody(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // org.json also converts a numeric string, so "5" becomes 5. A missing or
                // non-numeric count is caught here and the method returns null.
                return jsonObj.getInt("count");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
