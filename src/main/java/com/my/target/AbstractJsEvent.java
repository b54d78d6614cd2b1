package com.my.target;

import androidx.annotation.NonNull;

/**
 * An event the ad page sends, known by its type name.
 */
public abstract class AbstractJsEvent implements JsEvent {
    @NonNull
    private final String type;

    /**
     * The type name is fixed at construction and names the event.
     */
    protected AbstractJsEvent(@NonNull String type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String getEventType() {
        return type;
    }
}
