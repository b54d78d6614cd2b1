/*
 * Lays children out in a horizontal row and measures each one to a width derived from an item
 * aspect ratio, an item spacing and the view's own size. measureChildWithMargins chooses between
 * fitting the item to the view's height and fitting it to the view's width, then sets the child's
 * side margins from that width. View type 1 is centred by its left margin and view type 2 by its
 * right margin; other types keep the computed side margins. The child's height comes from its own
 * layout params.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SliderLayoutManager extends LinearLayoutManager {

    private int itemAspectWidth;
    private int itemAspectHeight;
    private int itemSpacing;

    public SliderLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public final void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        final int width = getWidth();
        final int height = getHeight();

        // Without a laid-out size or an aspect ratio nothing is measured, which also keeps the
        // divisions below from dividing by zero.
        if (height == 0 || width == 0 || itemAspectHeight == 0 || itemAspectWidth == 0) {
            return;
        }

        final float paddingPart;
        // A portrait view leaves 12.5% of its width as side padding, a landscape or square view
        // 5%.
        if (width < height) {
            paddingPart = 0.125f;
        } else {
            paddingPart = 0.05f;
        }

        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();

        int rightMargin;
        int leftMargin;
        int imageWidth;

        // the view is wider than an item: fit the item to the height
        if (((width / (float)height) > ((itemAspectWidth + 2 * itemSpacing) / (float)itemAspectHeight))) {
            // Example: width 2000, height 400, aspect 16:9, spacing 8; 5.0 exceeds (16+16)/9 ≈
            // 3.56, so imageWidth = (int)(400*16/9f) - 16 = 695 and the margin is (int)(2000 -
            // (100 + 2695/2)) / 2 = (2000 - 1447) / 2 = 276.
            imageWidth = (int)(height * itemAspectWidth / (float)itemAspectHeight) - itemSpacing * 2;
            rightMargin = (int)(width - (width * paddingPart + (width + imageWidth) / 2)) / 2;
            leftMargin = rightMargin;
        } else {
            // Otherwise the item takes the width left after the side padding; e.g. width 1000,
            // height 1200 (portrait, 0.125) with no view padding gives (int)(1000 * 0.75) = 750
            // and no margins.
            imageWidth = (int) (width * (1 - 2 * paddingPart)) - paddingRight - paddingLeft;
            leftMargin = rightMargin = 0;
        }

        if (getItemViewType(child) == 1) {
            // Half of the free width goes to the left margin, which centres the item when the
            // right margin is also half of it.
            lp.leftMargin = (int) ((width - paddingLeft - paddingRight - imageWidth) / 2.0f);
            lp.rightMargin = rightMargin;
        } else if (getItemViewType(child) == 2) {
            lp.rightMargin = (int) ((width - paddingLeft - paddingRight - imageWidth) / 2.0f);
            lp.leftMargin = leftMargin;
        } else {
            lp.leftMargin = leftMargin;
            lp.rightMargin = rightMargin;
        }

        // imageWidth is passed as the child's own dimension, so the computed width is used rather
        // than the child's layout params.
        final int widthSpec = getChildMeasureSpec(width,
                getWidthMode(),
                paddingLeft +
                        paddingRight +
                        lp.leftMargin +
                        lp.rightMargin +
                        widthUsed,
                imageWidth,
                canScrollHorizontally());

        final int heightSpec = getChildMeasureSpec(getHeight(),
                getHeightMode(),
                getPaddingTop() +
                        getPaddingBottom() +
                        lp.topMargin +
                        lp.bottomMargin +
                        heightUsed,
                lp.height,
                canScrollVertically());
        child.measure(widthSpec, heightSpec);
    }
}
