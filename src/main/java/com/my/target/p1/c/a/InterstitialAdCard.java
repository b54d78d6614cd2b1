package com.my.target.p1.c.a;

import androidx.annotation.NonNull;

import com.my.target.AdBanner;
import com.my.target.ClickArea;

/**
 * Interstitial card, built as a copy of an {@link InterstitialAdBanner}
 */
public final class InterstitialAdCard extends AdBanner {

    /**
     * Private so cards are only built through fromBanner with the interstitial click area as a
     * starting point.
     */
    private InterstitialAdCard() {
        this.o = ClickArea.o;
    }

    @NonNull
    public static InterstitialAdCard fromBanner(@NonNull InterstitialAdBanner banner) {
        // Copies fields one by one, so fields added to the banner are not carried over unless
        // listed here.
        InterstitialAdCard card = new InterstitialAdCard();

        card.c = banner.c;
        card.l = banner.l;
        card.x = banner.x;
        card.y = banner.y;
        card.r = banner.r;
        card.q = banner.q;
        card.p = banner.p;
        card.z = banner.z;
        // Overwrites the default click area from the constructor with the banner's own.
        card.o = banner.o;
        card.g = banner.g;
        card.h = banner.h;
        card.k = banner.k;
        card.i = banner.i;
        card.j = banner.j;

        return card;
    }
}
