package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge call named init. It sends the banners JSON and a fixed version number in its params.
 */
public class JsInitCall extends AbstractJsCall {
    public JsInitCall(JSONObject bannersJSON) throws JSONException {
        super("init");
        this.params.put("bannersJSON", bannersJSON);
        this.params.put("version", 20);
    }
}
