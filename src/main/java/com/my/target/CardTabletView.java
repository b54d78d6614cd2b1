package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A promo card for tablets: the image beside the texts.
 */
public final class CardTabletView extends CardVerticalView {
    public CardTabletView(@NonNull Context context) {
        super(context);
        // Children keep their order, so the image comes before the texts.
        setOrientation(HORIZONTAL);
    }
}
