/*
 * Builds a standalone card by copying the shared ad fields of an interstitial banner (id, type,
 * texts, stat holder, domain, rating, click area, navigation, links and both images) onto a fresh
 * AdBanner. Interstitial-only settings such as close delay, image, closeable and autoplay are not
 * copied.
 */
package com.my.target.p1.c.a;

import androidx.annotation.NonNull;

import com.my.target.AdBanner;
import com.my.target.ClickArea;

/**
 * Interstitial card, built as a copy of an {@link InterstitialAdBanner}
 */
public final class InterstitialAdCard extends AdBanner {

    /**
     * Private, so cards are made only through fromBanner.
     */
    private InterstitialAdCard() {
        this.clickArea = ClickArea.ALL;
    }

    @NonNull
    public static InterstitialAdCard fromBanner(@NonNull InterstitialAdBanner banner) {
        InterstitialAdCard card = new InterstitialAdCard();

        card.id = banner.id;
        card.type = banner.type;
        card.title = banner.title;
        card.description = banner.description;
        card.ctaText = banner.ctaText;
        card.statHolder = banner.statHolder;
        card.domain = banner.domain;
        card.rating = banner.rating;
        // Overwrites the ALL click area set by the constructor with whatever the banner carries.
        card.clickArea = banner.clickArea;
        card.navigationType = banner.navigationType;
        card.trackingLink = banner.trackingLink;
        card.deeplink = banner.deeplink;
        card.primaryImage = banner.primaryImage;
        card.secondaryImage = banner.secondaryImage;

        return card;
    }
}
