package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The portrait promo interstitial, with snapping cards below the media.
 */
public final class CarouselVerticalView extends CarouselPromoView {
    public CarouselVerticalView(@NonNull Context context) {
        // 1 is passed on as the orientation, and RecyclerVerticalView supplies the cards.
        super(context, 1, new RecyclerVerticalView(context));
    }
}
