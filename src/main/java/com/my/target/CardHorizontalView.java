/*
 * Turns the vertical card into an image-and-title card by setting the description, rating, domain
 * and button to GONE, so they take no space. The views still exist and can be filled.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A small landscape promo card: image and title only.
 */
public final class CardHorizontalView extends CardVerticalView {
    public CardHorizontalView(@NonNull Context context) {
        super(context);
        getDescriptionTextView().setVisibility(View.GONE);
        getRatingView().setVisibility(View.GONE);
        getDomainTextView().setVisibility(View.GONE);
        getCtaButtonView().setVisibility(View.GONE);
    }
}
