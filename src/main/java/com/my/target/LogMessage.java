/*
 * Builds a fault report in chained steps. create sets the type, each with call overwrites one
 * field and returns the same object, and send joins the fields into one line for the SDK tracer.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A report of a fault in an ad, written to the SDK log.
 */
public final class LogMessage {
    @NonNull
    private final String type;
    @Nullable
    private String message;
    @Nullable
    private String url;
    @Nullable
    private String bannerId;
    private int slotId;

    private LogMessage(@NonNull String type) {
        this.type = type;
    }

    @NonNull
    public static LogMessage create(@NonNull String type) {
        return new LogMessage(type);
    }

    @NonNull
    public LogMessage withMessage(@Nullable String message) {
        this.message = message;
        return this;
    }

    @NonNull
    public LogMessage withUrl(@Nullable String url) {
        this.url = url;
        return this;
    }

    @NonNull
    public LogMessage withBannerId(@Nullable String bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    @NonNull
    public LogMessage withSlotId(int slotId) {
        this.slotId = slotId;
        return this;
    }

    public void send(@NonNull Context context) {
        // Fields never set print as "null" and the slot as 0, so a bare report reads like "Bad
        // VAST: msg (slot 0, banner null, url null)".
        Tracer.logIfEnabled(type + ": " + message + " (slot " + slotId + ", banner " + bannerId + ", url " + url + ")");
    }
}
