package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The landscape promo interstitial, with small cards, two and a half to the width.
 */
public final class CarouselHorizontalView extends CarouselPromoView {
    public CarouselHorizontalView(@NonNull Context context) {
        // 2 is passed on as the orientation, and RecyclerHorizontalView supplies the card row.
        super(context, 2, new RecyclerHorizontalView(context));
    }
}
