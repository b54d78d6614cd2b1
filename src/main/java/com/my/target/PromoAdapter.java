package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.my.target.p1.c.a.InterstitialAdCard;

import java.util.List;

/**
 * Binds promo cards; the first card has view type 1 and the last type 2, so a layout manager can
 * centre them.
 */
public abstract class PromoAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    @NonNull
    protected final List<InterstitialAdCard> cards;
    @NonNull
    protected final Context context;
    /** Takes clicks on a card's clickable area. */
    @Nullable
    View.OnClickListener cardListener;
    /** Takes clicks on a card's call-to-action button. */
    @Nullable
    View.OnClickListener clickListener;

    protected PromoAdapter(@NonNull List<InterstitialAdCard> cards, @NonNull Context context) {
        // The list is kept by reference, and adapter positions index straight into it.
        this.cards = cards;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single card gets type 1, because position 0 is tested first. With two cards the types
        // are 1 and 2.
        return position == 0 ? 1 : position == cards.size() - 1 ? 2 : 0;
    }
}
