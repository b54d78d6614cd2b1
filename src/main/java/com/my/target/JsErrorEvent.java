package com.my.target;

import androidx.annotation.Nullable;

/**
 * JS bridge event of type onError. The no-argument constructor leaves the message null.
 */
public class JsErrorEvent extends AbstractJsEvent {
    @Nullable
    private String message;

    public JsErrorEvent(@Nullable String message) {
        super("onError");
        this.message = message;
    }

    public JsErrorEvent() {
        super("onError");
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }
}
