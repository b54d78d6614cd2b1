/*
 * Base of the per-format reply parsers. parseResponse receives the section built so far and
 * returns it extended or replaced. The helpers tell VAST XML apart from other replies and parse
 * JSON, logging failures.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an ad server reply into a section of one format.
 */
public abstract class AdResponseParser<T extends AdSection> {
    @Nullable
    public abstract T parseResponse(@NonNull String data, @NonNull AdService service, @Nullable T section, @NonNull AdConfig config, @NonNull Context context);

    protected static boolean isVast(@NonNull String data) {
        String start = data.trim();
        // Leading whitespace is ignored. A reply opening with an XML declaration counts as VAST
        // only if a VAST element follows somewhere in it.
        return start.startsWith("<VAST") || (start.startsWith("<?xml") && start.contains("<VAST"));
    }

    @Nullable
    protected static JSONObject toJson(@NonNull String data, @NonNull Context context) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            // A malformed reply is logged with the parser's message and gives null instead of an
            // exception.
            LogMessage.create("Bad response").withMessage(e.getMessage()).send(context);
            return null;
        }
    }
}
