package com.velvinex.metrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey question: its id and text.
 */
public class Question {
    public final String id;
    public final String text;

    public Question(JSONObject json) throws JSONException {
        // A missing id makes the whole question fail; a missing text does not.
        id = json.getString("id");
        text = json.optString("text");
    }
}
