/*
 * Base of the commands sent to the ad page: subclasses fill params, and toJson wraps them as
 * {"method": name, "data": params}.
 */
package com.my.target;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command to the ad page: its method name and parameters.
 */
public abstract class AbstractJsCall implements JsCall {
    @NonNull
    protected final JSONObject params = new JSONObject();
    @NonNull
    private final String method;

    protected AbstractJsCall(@NonNull String method) {
        this.method = method;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // An exception here is only logged, and the object built so far is returned.
        try {
            json.put("method", method);
            json.put("data", params);
        } catch (JSONException e) {
            Tracer.logIfEnabled(e.getMessage());
        }
        return json;
    }
}
