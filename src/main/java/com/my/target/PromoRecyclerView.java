/*
 * Base for sideways lists of promo cards; subclasses supply the adapter, the layout manager and
 * setCards. Clicks go through cardListener, which scrolls to a card that is not the first fully
 * visible one and otherwise reports that card. After each layout, and whenever scrolling comes to
 * rest, reportShown finds the fully visible positions and reports their cards. A report is skipped
 * when the range matches the last one sent.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.target.p1.c.a.InterstitialAdCard;

import java.util.ArrayList;
import java.util.List;

/**
 * A sideways list of promo cards: a click on the card in place reports it, a click on another card
 * scrolls to it, and the cards that come fully into view are reported as shown.
 */
public abstract class PromoRecyclerView extends RecyclerView {
    @Nullable
    protected List<InterstitialAdCard> cards;
    @Nullable
    protected PromoAdapter<?> adapter;
    @Nullable
    protected InterstitialPromoView.InterstitialPromoListener listener;
    /**
     * A card counts as in place when it is the first fully visible one. For example, with cards 1
     * and 2 fully visible, tapping 2 scrolls to it and tapping 1 reports card 1.
     */
    @NonNull
    protected final View.OnClickListener cardListener = new View.OnClickListener() {
        @Override
        public void onClick(View card) {
            LinearLayoutManager manager = getCardLayoutManager();
            int position = manager.getPosition(card);
            if (position != manager.findFirstCompletelyVisibleItemPosition()) {
                scrollToSnapPosition(card);
            } else if (listener != null && cards != null) {
                listener.onCardClick(cards.get(position));
            }
        }
    };
    /**
     * These hold the ends of the last reported range; they start at -1, so the first visible range
     * is always sent.
     */
    private int shownFirst = -1;
    private int shownLast = -1;

    protected PromoRecyclerView(@NonNull Context context) {
        super(context);
        // Each child attached to the window is passed to onViewAttached, which does nothing in
        // this class.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                onViewAttached(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public abstract void setCards(@NonNull List<InterstitialAdCard> cards);

    @NonNull
    protected abstract LinearLayoutManager getCardLayoutManager();

    protected void setCardLayoutManager(@NonNull LinearLayoutManager manager) {
        setLayoutManager(manager);
    }

    public void setPromoListener(@Nullable InterstitialPromoView.InterstitialPromoListener listener) {
        this.listener = listener;
    }

    /** Sets the gap beside the cards at the ends. */
    public void setSideSlidesMargins(int margin) {
    }

    protected void onViewAttached(@NonNull View view) {
    }

    protected void scrollToSnapPosition(@NonNull View view) {
        smoothScrollToPosition(getCardLayoutManager().getPosition(view));
    }

    /** The positions of the cards now fully in view. */
    @NonNull
    public int[] getVisibleCardNumbers() {
        LinearLayoutManager manager = getCardLayoutManager();
        // Both return -1 when no card is fully visible, which leads to the empty array.
        int first = manager.findFirstCompletelyVisibleItemPosition();
        int last = manager.findLastCompletelyVisibleItemPosition();
        if (first < 0 || last < first) {
            return new int[0];
        }
        // For example, first 2 and last 4 give {2, 3, 4}.
        int[] numbers = new int[last - first + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = first + i;
        }
        return numbers;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            reportShown();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout can change which cards are fully visible without any scroll, for example when
        // the list is first shown.
        reportShown();
    }

    private void reportShown() {
        int[] numbers = getVisibleCardNumbers();
        // Only the two ends of the range are compared, so settling again on the same cards sends
        // nothing.
        if (numbers.length == 0 || cards == null || listener == null
                || (numbers[0] == shownFirst && numbers[numbers.length - 1] == shownLast)) {
            return;
        }
        // The range is stored before the listener runs, so a layout triggered from the listener
        // does not report the same cards again.
        shownFirst = numbers[0];
        shownLast = numbers[numbers.length - 1];
        List<InterstitialAdCard> shown = new ArrayList<>();
        for (int number : numbers) {
            // Positions index straight into cards, so the list must match the adapter's items.
            shown.add(cards.get(number));
        }
        listener.onCardsShown(shown);
    }
}
