package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A promo row that puts a divider gap between cards and gives every card the height of the tallest
 * one measured.
 */
public class MeasuringPromoLayoutManager extends PromoLayoutManager {
    private int dividerPadding;
    private int tallestCard;

    public MeasuringPromoLayoutManager(@NonNull Context context) {
        super(context);
    }

    public void setDividerPadding(int dividerPadding) {
        this.dividerPadding = dividerPadding;
    }

    /** Forgets the heights measured for an earlier set of cards. */
    public void reset() {
        // Call this before a new set of cards; otherwise short cards stay stretched to the old
        // tallest height.
        tallestCard = 0;
    }

    @Override
    public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int position = getPosition(child);
        // The end cards get the full padding and inner sides get half, so two neighbours add up to
        // one gap. With padding 16: 16 | card | 8+8 | card | 16.
        params.leftMargin = position == 0 ? dividerPadding : dividerPadding / 2;
        params.rightMargin = position == getItemCount() - 1 ? dividerPadding : dividerPadding / 2;
        super.measureChildWithMargins(child, widthUsed, heightUsed);
        // A taller child raises the height that shorter cards are stretched to. Cards measured
        // earlier keep their height until they are measured again.
        if (child.getMeasuredHeight() > tallestCard) {
            tallestCard = child.getMeasuredHeight();
        } else if (child.getMeasuredHeight() < tallestCard) {
            child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(tallestCard, View.MeasureSpec.EXACTLY));
        }
    }
}
