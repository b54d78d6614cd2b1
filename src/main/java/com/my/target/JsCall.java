package com.my.target;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Bridge calls that serialize themselves to a JSON object.
 */
public interface JsCall {
    @NonNull
    JSONObject toJson();
}
