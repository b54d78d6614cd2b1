package com.my.target;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * A command to the ad page with no parameters, such as "pause" or "resume".
 */
public final class DefaultJsCall extends AbstractJsCall {
    /**
     * Only the method name goes to the page. The parent constructor may throw JSONException.
     */
    public DefaultJsCall(@NonNull String method) throws JSONException {
        super(method);
    }
}
