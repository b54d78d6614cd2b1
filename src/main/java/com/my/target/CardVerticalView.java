/*
 * Builds a vertical card of six child views in a fixed order: image, title, description, rating,
 * domain and button, with 8 dp padding converted by UiUtils. The children are created once in the
 * constructor and exposed through getters, which subclasses use to hide or rearrange them and
 * callers use to fill them. bind decides whether the whole card is a single click target.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A promo card: image, title, description, rating or domain, and a call-to-action button.
 */
public class CardVerticalView extends LinearLayout {
    @NonNull
    private final SmartImageView imageView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView descriptionView;
    @NonNull
    private final StarsRatingView ratingView;
    @NonNull
    private final TextView domainView;
    @NonNull
    private final Button ctaButton;

    public CardVerticalView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        UiUtils uiUtils = UiUtils.from(context);
        int padding = uiUtils.toPixels(8);
        setPadding(padding, padding, padding, padding);
        imageView = new SmartImageView(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        descriptionView = new TextView(context);
        // Descriptions longer than three lines are cut off.
        descriptionView.setMaxLines(3);
        ratingView = new StarsRatingView(context);
        ratingView.setStarSize(uiUtils.toPixels(12));
        domainView = new TextView(context);
        ctaButton = new Button(context);
        // The add order sets the top-to-bottom order, and the left-to-right order once a subclass
        // switches to horizontal.
        addView(imageView);
        addView(titleView);
        addView(descriptionView);
        addView(ratingView);
        addView(domainView);
        addView(ctaButton);
    }

    @NonNull
    public SmartImageView getSmartImageView() {
        return imageView;
    }

    @NonNull
    public TextView getTitleTextView() {
        return titleView;
    }

    @NonNull
    public TextView getDescriptionTextView() {
        return descriptionView;
    }

    @NonNull
    public StarsRatingView getRatingView() {
        return ratingView;
    }

    @NonNull
    public TextView getDomainTextView() {
        return domainView;
    }

    @NonNull
    public Button getCtaButtonView() {
        return ctaButton;
    }

    /** Makes the card take clicks where its click area allows; null clears it. */
    public void bind(@Nullable View.OnClickListener listener, @Nullable ClickArea clickArea) {
        // The card as a whole takes clicks only when a listener is given and the area is whole.
        // For CTA_ONLY, or for either argument null, its listener is removed and it is made
        // non-clickable.
        boolean whole = listener != null && clickArea != null && clickArea.wholeArea;
        setOnClickListener(whole ? listener : null);
        setClickable(whole);
    }
}
