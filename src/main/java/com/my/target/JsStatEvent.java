package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * JS bridge event of type onStat. It keeps the list of statistics URLs passed in.
 */
public class JsStatEvent extends AbstractJsEvent {
    @NonNull
    private final List<String> urls;

    public JsStatEvent(@NonNull List<String> urls, @Nullable String bannerId) {
        super("onStat");
        // The list is stored as given, so changes the caller makes later show through getUrls.
        this.urls = urls;
    }

    @NonNull
    public List<String> getUrls() {
        return this.urls;
    }
}
