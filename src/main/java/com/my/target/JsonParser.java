package com.my.target;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Reads colors from JSON and falls back to a default when reading fails.
 */
public class JsonParser {
    public static int parseColor(@NonNull JSONObject json, @NonNull String key, int defaultColor) {
        int color = defaultColor;
        // optString returns an empty string for a missing key, so that case keeps defaultColor.
        String colorFromString = json.optString(key);
        if (!TextUtils.isEmpty(colorFromString)) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and named colors.
                // Unparsable text is logged and defaultColor is returned.
                color = Color.parseColor(colorFromString);
            } catch (Exception ex) {
                Tracer.logIfEnabled("error parsing color " + colorFromString);
            }
        }
        return color;
    }
}
