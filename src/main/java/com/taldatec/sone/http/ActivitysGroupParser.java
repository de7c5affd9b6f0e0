/*
 * Turns the body text into a list of ActivitysGroup through Gson.
 */
package com.taldatec.sone.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatec.sone.model.ActivitysGroup;

import java.util.List;

public class ActivitysGroupParser extends BaseParser<List<ActivitysGroup>> {
    public ActivitysGroupParser(String json) {
        super(json);
    }

    @Override
    protected List<ActivitysGroup> parseBody(String json) {
        // An empty body gives null. JSON that does not fit the list type throws, and the
        // BaseParser constructor catches it, leaving the body unset.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<ActivitysGroup>>() {
            }.getType());
        }
        return null;
    }
}
