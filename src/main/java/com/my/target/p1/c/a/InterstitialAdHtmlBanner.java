/*
 * Adds the HTML markup of an interstitial banner to the shared interstitial settings; instances
 * are made only through create(), and the markup stays null until setHtml is called.
 */
package com.my.target.p1.c.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Html banner interstitial section
 */
public final class InterstitialAdHtmlBanner extends InterstitialAdBanner {
    @Nullable
    private String html;

    private InterstitialAdHtmlBanner() {
    }

    @NonNull
    public static InterstitialAdHtmlBanner create() {
        return new InterstitialAdHtmlBanner();
    }

    @Nullable
    public final String getHtml() {
        return this.html;
    }

    public final void setHtml(@Nullable String html) {
        this.html = html;
    }
}
