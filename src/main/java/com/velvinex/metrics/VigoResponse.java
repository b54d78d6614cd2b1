/*
 * Holds a status code and a raw body, with -1 and null meaning not set.
 */
package com.velvinex.metrics;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VigoResponse {
    public int statusCode = -1;
    public byte[] body = null;

    /**
     * Decodes the body as UTF-8 and parses it as JSON. Returns null for a missing body, and logs
     * and returns null on any decode or parse failure.
     */
    JSONObject bodyAsJson() {
        if (this.body == null) {
            return null;
        }
        Exception error;
        try {
            String text = new String(this.body, "UTF-8");
            return new JSONObject(text);
        } catch (JSONException e) {
            error = e;
        } catch (UnsupportedEncodingException e) {
            error = e;
        }

        Log.error("VigoRespone", "Failed to parse the body as JSON", error);
        return null;
    }
}
