/*
 * Shows promo cards as a recycler of CardTabletView items managed by
 * CarouselTabletView.TabletLayoutManager. Each bound card shows an image, title, description and
 * CTA text, plus either a domain or a star rating depending on the navigation type. setCards
 * stores the list, builds a new adapter, sets a fixed side margin on the layout manager and
 * installs both. Clicks on a card's CTA button go to a shared listener that finds the enclosing
 * card, converts it to a position and reports that card.
 */
package com.my.target;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.target.common.models.ImageData;
import com.my.target.p1.c.a.InterstitialAdCard;

import java.util.List;

/**
 * Promo cards presented as a list of recycled tablet card views
 */
public final class RecyclerTabletView extends PromoRecyclerView {

    /**
     * Holds both margins: sideMargin is set in setCards, while sideSlidesMargins is written
     * straight from setSideSlidesMargins, so neither passes through the adapter.
     */
    private final CarouselTabletView.TabletLayoutManager layoutManager;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Find the card that contains the clicked view
            ViewParent parent = v.getParent();
            // Stops at the nearest CardTabletView ancestor; a click outside any card leaves parent
            // null and nothing is reported.
            while (parent != null && !(parent instanceof CardTabletView)) {
                parent = parent.getParent();
            }

            if (listener != null && cards != null
                    && parent != null) {
                // The position indexes the list passed to setCards, the same list the adapter
                // reads from.
                final int position = getCardLayoutManager().getPosition((View) parent);
                listener.onCardClick(cards.get(position));
            }
        }
    };


    public RecyclerTabletView(Context context) {
        super(context);
        layoutManager = new CarouselTabletView.TabletLayoutManager(context);
        setHasFixedSize(true);
    }

    @Override
    protected void onViewAttached(@NonNull View view) {

    }

    public void setCards(final List<InterstitialAdCard> cards) {
        super.cards = cards;
        // A new adapter is built on every call, dropping any listeners set on the previous one
        // apart from the two copied here.
        adapter = new TabletCardAdapter(cards, getContext());
        adapter.cardListener = cardListener;
        adapter.clickListener = clickListener;

        final UiUtils uiUtils = UiUtils.from(getContext());

        // The side margin is fixed here at 8 converted through UiUtils.toPixels, overwriting any
        // earlier value on each setCards call.
        layoutManager.sideMargin = uiUtils.toPixels(8);
        setCardLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    @Override
    protected MeasuringPromoLayoutManager getCardLayoutManager() {
        return layoutManager;
    }

    /**
     * Set side margins of slides
     *
     * @param margin margin in pixels
     */
    @Override
    public void setSideSlidesMargins(int margin) {
        // Unlike the horizontal view, the value goes directly onto the layout manager field rather
        // than being copied into an adapter.
        layoutManager.sideSlidesMargins = margin;
    }


    private static final class TabletCardAdapter extends PromoAdapter<TabletCardHolder> {

        TabletCardAdapter(@NonNull List<InterstitialAdCard> cards, @NonNull Context context) {
            super(cards, context);
        }

        @NonNull
        @Override
        public TabletCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TabletCardHolder(new CardTabletView(context));
        }

        @Override
        public void onBindViewHolder(@NonNull TabletCardHolder holder, int position) {
            final CardTabletView cardTabletView = holder.getCard();
            final InterstitialAdCard card = cards.get(position);
            // Set image
            final ImageData imageData = card.getPrimaryImage();
            // No primary image means the image view is not loaded for this card.
            if (imageData != null) {
                final SmartImageView itemImageView = cardTabletView.getSmartImageView();
                itemImageView.setPlaceholderWidth(imageData.getWidth());
                itemImageView.setPlaceholderHeight(imageData.getHeight());
                ImageLoader.loadImage(imageData, itemImageView);
            }
            // Set title
            cardTabletView.getTitleTextView().setText(card.getTitle());
            // Set description
            cardTabletView.getDescriptionTextView().setText(card.getDescription());
            // Set cta text
            cardTabletView.getCtaButtonView().setText(card.getCtaText());

            final TextView domainTextView = cardTabletView.getDomainTextView();
            final String domain = card.getDomain();
            final StarsRatingView starsRatingView = cardTabletView.getRatingView();
            final String navigationType = card.getNavigationType();
            // Web navigation shows the domain and hides the rating; any other value, including
            // null, hides the domain and shows stars only for a rating above zero, so a rating of
            // 0.0 hides them too.
            if ("web".equals(navigationType)) {
                starsRatingView.setVisibility(View.GONE);
                domainTextView.setVisibility(View.VISIBLE);
                domainTextView.setText(domain);
            } else {
                domainTextView.setVisibility(View.GONE);
                float rating = card.getRating();
                if (rating > 0.0f) {
                    starsRatingView.setVisibility(View.VISIBLE);
                    starsRatingView.setRating(rating);
                } else {
                    starsRatingView.setVisibility(View.GONE);
                }
            }
            cardTabletView.bind(cardListener, card.getClickArea());
            // The CTA button gets the shared click listener in addition to bind, which is why
            // recycling clears it separately.
            cardTabletView.getCtaButtonView().setOnClickListener(clickListener);
        }

        @Override
        public void onViewRecycled(@NonNull TabletCardHolder holder) {
            final CardTabletView card = holder.getCard();
            card.bind(null, null);
            // Removes the CTA listener so a recycled view cannot report a click for its previous
            // card.
            card.getCtaButtonView().setOnClickListener(null);
        }

    }

    static final class TabletCardHolder extends RecyclerView.ViewHolder {

        private final CardTabletView card;

        TabletCardHolder(CardTabletView card) {
            super(card);
            // Wrap-content params are set once when the holder is created, leaving the card's size
            // to its own measurement and the layout manager.
            card.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            this.card = card;
        }

        final CardTabletView getCard() {
            return card;
        }
    }
}
