/*
 * Shows a list of promo cards as a horizontally scrolling recycler of CardHorizontalView items,
 * sized so that two and a half cards span the screen width. setCards stores the list, builds a
 * fresh adapter and installs the layout manager and the adapter. The adapter copies the current
 * side margin when it is built, so setSideSlidesMargins must run before setCards to have any
 * effect. A shared click listener walks up from the clicked view to its card, turns that card into
 * an adapter position and reports the matching card to the listener.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutParams;

import com.my.target.common.models.ImageData;
import com.my.target.p1.c.a.InterstitialAdCard;

import java.util.List;

/**
 * Promo cards presented as a list of horizontal recycled views
 */
public final class RecyclerHorizontalView extends PromoRecyclerView {

    /**
     * Created once in the constructor and reused by every setCards call, so scroll and position
     * lookups always go through the same instance.
     */
    private final PromoLayoutManager layoutManager;

    // Side margins of slides
    private int sideSlidesMargins;

    /**
     * Handed to every adapter, so all cards share this one instance and tell themselves apart only
     * by where the clicked view sits in the hierarchy.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Find the card that contains the clicked view
            ViewParent parent = v.getParent();
            // Climbs until a CardHorizontalView is found; if the view is not inside one, parent
            // ends as null and no card is reported.
            while (parent != null && !(parent instanceof CardHorizontalView)) {
                parent = parent.getParent();
            }

            if (listener != null && cards != null
                && parent != null) {
                // The position indexes the same list the adapter was built from, because setCards
                // passes one list to both.
                final int position = getCardLayoutManager().getPosition((View) parent);
                listener.onCardClick(cards.get(position));
            }
        }
    };

    public RecyclerHorizontalView(Context context) {
        super(context);
        layoutManager = new PromoLayoutManager(context);
        setHasFixedSize(true);
    }

    /**
     * Each call replaces the adapter, so listeners assigned to the previous adapter are not
     * carried over except the two set here.
     */
    public void setCards(List<InterstitialAdCard> cards) {
        super.cards = cards;
        adapter = new HorizontalCardAdapter(cards, sideSlidesMargins, getContext());
        adapter.cardListener = cardListener;
        adapter.clickListener = clickListener;
        setCardLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    @Override
    protected void onViewAttached(@NonNull View view) {

    }

    @Override
    protected PromoLayoutManager getCardLayoutManager() {
        return layoutManager;
    }

    /**
     * Set side margins of slides
     *
     * @param margin margin in pixels
     */
    @Override
    public void setSideSlidesMargins(int margin) {
        this.sideSlidesMargins = margin;
    }

    private static final class HorizontalCardAdapter extends PromoAdapter<HorizontalCardHolder> {

        private final int sideMargin;

        HorizontalCardAdapter(@NonNull List<InterstitialAdCard> cards, int sideMargin,
                              @NonNull Context context) {
            super(cards, context);
            this.sideMargin = sideMargin;
        }

        @NonNull
        @Override
        public HorizontalCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // If no WindowManager is available, point stays at (0, 0) and the width below is
            // computed from zero.
            final WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
            final Point point = new Point();
            if (wm != null) {
                wm.getDefaultDisplay().getSize(point);
            }
            final CardHorizontalView card = new CardHorizontalView(context);
            // Two and a half cards fit into the screen width
            final LayoutParams layoutParams =
                    new LayoutParams((int) (point.x / 2.5F) - sideMargin * 2, LayoutParams.MATCH_PARENT);
            // Margins go on both sides, which is why twice the margin is taken off the width
            // above.
            layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
            card.setLayoutParams(layoutParams);
            return new HorizontalCardHolder(card);
        }

        @Override
        public void onBindViewHolder(@NonNull HorizontalCardHolder holder, int position) {
            final CardHorizontalView horizontalCard = holder.getCard();
            final InterstitialAdCard card = cards.get(position);
            // Set image
            final ImageData imageData = card.getPrimaryImage();
            // Cards without a primary image skip image loading entirely.
            if (imageData != null) {
                final SmartImageView itemImageView = horizontalCard.getSmartImageView();
                // The placeholder takes the image's declared size before loading starts, so the
                // view can reserve space before the bitmap arrives.
                itemImageView.setPlaceholderWidth(imageData.getWidth());
                itemImageView.setPlaceholderHeight(imageData.getHeight());
                ImageLoader.loadImage(imageData, itemImageView);
            }
            // Set title
            horizontalCard.getTitleTextView().setText(card.getTitle());
            // Connects the card listener and the card's click area to the view for this binding.
            horizontalCard.bind(cardListener, card.getClickArea());
        }

        @Override
        public void onViewRecycled(@NonNull HorizontalCardHolder holder) {
            // Clears the listener and click area so a recycled view keeps nothing from its
            // previous card.
            holder.getCard().bind(null, null);
        }

    }

    static final class HorizontalCardHolder extends RecyclerView.ViewHolder {

        private final CardHorizontalView card;

        HorizontalCardHolder(CardHorizontalView card) {
            super(card);
            this.card = card;
        }

        final CardHorizontalView getCard() {
            return card;
        }
    }

}
