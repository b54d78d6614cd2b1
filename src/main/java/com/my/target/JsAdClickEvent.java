/*
 * JS bridge event of type onAdClick that exposes the clicked URL through getClickUrl.
 */
package com.my.target;

import androidx.annotation.NonNull;

public class JsAdClickEvent extends AbstractJsEvent {
    @NonNull
    private final String clickUrl;

    public JsAdClickEvent(@NonNull String format, @NonNull String bannerId, @NonNull String clickUrl) {
        super("onAdClick");
        this.clickUrl = clickUrl;
    }

    @NonNull
    public String getClickUrl() {
        return this.clickUrl;
    }
}
