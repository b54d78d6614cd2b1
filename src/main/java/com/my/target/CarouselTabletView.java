/*
 * Builds the promo interstitial for tablets with a RecyclerTabletView, passing 1 to the base. Its
 * nested layout manager adds margins as each card is measured: sideMargin as divider padding for
 * every card, and sideSlidesMargins as extra outer margin on the first and last cards.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The tablet promo interstitial, with wide cards.
 */
public final class CarouselTabletView extends CarouselPromoView {
    public CarouselTabletView(@NonNull Context context) {
        super(context, 1, new RecyclerTabletView(context));
    }

    /** Puts sideMargin between cards and sideSlidesMargins more beside the end cards. */
    public static final class TabletLayoutManager extends MeasuringPromoLayoutManager {
        public int sideMargin;
        public int sideSlidesMargins;

        public TabletLayoutManager(@NonNull Context context) {
            super(context);
        }

        @Override
        public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
            // Set on every measure, so a change to sideMargin takes effect at the next layout.
            setDividerPadding(sideMargin);
            super.measureChildWithMargins(child, widthUsed, heightUsed);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = getPosition(child);
            // A lone card is both first and last, so it gets the extra margin on both sides.
            if (position == 0) {
                params.leftMargin += sideSlidesMargins;
            }
            if (position == getItemCount() - 1) {
                params.rightMargin += sideSlidesMargins;
            }
        }
    }
}
