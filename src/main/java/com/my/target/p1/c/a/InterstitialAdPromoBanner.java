/*
 * Describes a promo interstitial: an optional video media banner, a list of cards, an icon, a
 * third image, four colours and an integer position. Colours have defaults from construction and
 * can be replaced through setters. Every field is a plain getter and setter pair except the cards,
 * which are added one at a time through addCard.
 */
package com.my.target.p1.c.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.MediaBanner;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial promo banner (contains media banner and a list of {@link InterstitialAdCard}).
 */
public final class InterstitialAdPromoBanner extends InterstitialAdBanner {
    /**
     * Cards keep the order in which addCard was called; duplicates are kept.
     */
    @NonNull
    private final List<InterstitialAdCard> cards = new ArrayList<>();
    @Nullable
    private MediaBanner<VideoData> videoBanner;
    @Nullable
    private ImageData icon;
    @Nullable
    private ImageData image3;
    /**
     * Colours are Android packed ARGB ints; a full alpha byte sets the sign bit, which is why
     * these defaults are negative, and -1 (all bits set) is opaque white.
     */
    private int backgroundColor = -39322;
    private int buttonColor = -16733198;
    private int ctaTextColor = -16746839;
    private int textColor = -1;
    /**
     * Starts at 0 and is stored exactly as given; no range is checked here.
     */
    private int position;

    private InterstitialAdPromoBanner() {
    }

    @NonNull
    public static InterstitialAdPromoBanner create() {
        return new InterstitialAdPromoBanner();
    }

    public final int getButtonColor() {
        return this.buttonColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getCtaTextColor() {
        return this.ctaTextColor;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    @NonNull
    public final List<InterstitialAdCard> getCards() {
        // Returns the backing list itself, not a copy, so a caller that adds to or clears it
        // changes the banner's cards.
        return this.cards;
    }

    @Nullable
    public final ImageData getIcon() {
        return this.icon;
    }

    @Nullable
    public final ImageData getImage3() {
        return this.image3;
    }

    public final int getPosition() {
        return this.position;
    }

    @Nullable
    public final MediaBanner<VideoData> getVideoBanner() {
        return this.videoBanner;
    }

    public final void addCard(@NonNull InterstitialAdCard card) {
        this.cards.add(card);
    }

    public final void setVideoBanner(@Nullable MediaBanner<VideoData> videoBanner) {
        this.videoBanner = videoBanner;
    }

    public final void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public final void setIcon(@Nullable ImageData icon) {
        this.icon = icon;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setImage3(@Nullable ImageData image3) {
        this.image3 = image3;
    }

    public final void setCtaTextColor(int ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
