package com.my.target;

import androidx.annotation.NonNull;

/**
 * Which parts of a banner or card take clicks.
 */
public final class ClickArea {
    /** Every part clickable, the default of interstitial banners and cards. */
    @NonNull
    public static final ClickArea ALL = new ClickArea(true, "all");
    /** Only the call-to-action button clickable. */
    @NonNull
    public static final ClickArea CTA_ONLY = new ClickArea(false, "cta");

    public final boolean wholeArea;
    @NonNull
    private final String description;

    /**
     * The constructor is private, so ALL and CTA_ONLY are the only instances and can be compared
     * by identity.
     */
    private ClickArea(boolean wholeArea, @NonNull String description) {
        this.wholeArea = wholeArea;
        this.description = description;
    }

    @NonNull
    public String getDescription() {
        return description;
    }
}
