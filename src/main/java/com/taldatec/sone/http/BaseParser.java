/*
 * Base for the response parsers. The constructor splits a JSON envelope into header, page and body
 * and stores them in the public data field. Gson maps header and page, while the body's raw JSON
 * text goes to each subclass's parseBody, which therefore runs during construction.
 */
package com.taldatec.sone.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public abstract class BaseParser<T> {
    public ResponceData<T> data = new ResponceData<>();

    public BaseParser(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("header") && !jsonObj.isNull("header")) {
                Gson gson = new Gson();
                data.header = gson.fromJson(jsonObj.getString("header"), new TypeToken<ResponceData.Header>() {
                }.getType());
            }
            if (jsonObj.has("page") && !jsonObj.isNull("page")) {
                Gson gson = new Gson();
                data.page = gson.fromJson(jsonObj.getString("page"), new TypeToken<ResponceData.Page>() {
                }.getType());
            }
            if (jsonObj.has("body") && !jsonObj.isNull("body")) {
                // Any exception, including one thrown from parseBody, is caught below, so fields
                // not yet reached stay unset.
                data.body = parseBody(jsonObj.getString("body"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract T parseBody(String json);
}
