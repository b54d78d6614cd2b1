package com.my.target;

import androidx.annotation.NonNull;

/**
 * JS bridge event of type onAdStart.
 */
public class JsAdStartEvent extends AbstractJsEvent {
    public JsAdStartEvent(@NonNull String[] availableBannerIds, @NonNull String slotId) {
        super("onAdStart");
    }
}
