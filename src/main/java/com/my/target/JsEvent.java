package com.my.target;

import androidx.annotation.NonNull;

/**
 * Bridge events, each identified by its event type name.
 */
public interface JsEvent {
    @NonNull
    String getEventType();
}
