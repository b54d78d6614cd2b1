/*
 * Wraps at most one interstitial banner together with the raw JSON and slot id that go with it.
 * All three start null after create() and are filled through plain setters. The HTML presenter
 * needs both the JSON and the slot id to load its web view and ends the ad when either is missing.
 */
package com.my.target.p1.c.b;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.AdSection;
import com.my.target.p1.c.a.InterstitialAdBanner;

import org.json.JSONObject;

public final class InterstitialAdSection extends AdSection {
    @Nullable
    private InterstitialAdBanner banner;
    @Nullable
    private JSONObject json;
    @Nullable
    private String slotId;

    private InterstitialAdSection() {
    }

    @NonNull
    public static InterstitialAdSection create() {
        return new InterstitialAdSection();
    }

    @Nullable
    public final InterstitialAdBanner getBanner() {
        return this.banner;
    }

    public final void setBanner(@Nullable InterstitialAdBanner banner) {
        this.banner = banner;
    }

    @Nullable
    public final JSONObject getJson() {
        return this.json;
    }

    public final void setJson(@Nullable JSONObject json) {
        this.json = json;
    }

    public final void setSlotId(@Nullable String slotId) {
        this.slotId = slotId;
    }

    @Nullable
    public final String getSlotId() {
        return this.slotId;
    }

    // Number of banners held by this section
    @Override
    public final int getBannersCount() {
        // Yields 1 when a banner is set and 0 otherwise, since the section can hold only one
        // banner.
        return this.banner == null ? 0 : 1;
    }
}
