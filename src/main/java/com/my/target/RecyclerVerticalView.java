/*
 * Shows a list of interstitial ad cards in a recycler that snaps each scroll onto a card, one
 * CardVerticalView per card. setCards keeps the list, builds a CardAdapter over that same list,
 * gives the adapter the card and click listeners, prepares the measuring layout manager with a
 * divider padding and then installs the adapter. The adapter fills each card from its ad data and
 * attaches the shared click listener to the call-to-action button. On a button click, the listener
 * climbs from the button to its card view, asks the layout manager for that card's position and
 * reports the card at the same index in the list to the listener.
 */
package com.my.target;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.my.target.common.models.ImageData;
import com.my.target.p1.c.a.InterstitialAdCard;

import java.util.List;

public final class RecyclerVerticalView extends PromoRecyclerView {

    @NonNull
    private final MeasuringPromoLayoutManager layoutManager;
    @NonNull
    private final LinearSnapHelper snapHelper;

    /**
     * One instance is attached to every bound call-to-action button, so it has to work out from
     * the clicked view which card was pressed.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // walk up to the card view that contains the clicked view
            ViewParent currentView = view.getParent();
            // Stops at the first CardVerticalView ancestor, or at null once the root is passed;
            // when no card view is found no callback is made.
            while ((currentView != null) && !(currentView instanceof CardVerticalView)) {
                currentView = currentView.getParent();
            }
            // Read once into a local so the null check and the call below use the same reference.
            InterstitialPromoView.InterstitialPromoListener clickListener = listener;
            if (clickListener != null && cards != null && currentView != null) {
                // The layout position indexes cards directly, which holds because setCards hands
                // the adapter the same list it stores in cards.
                int position = getCardLayoutManager().getPosition((CardVerticalView) currentView);
                clickListener.onCardClick((InterstitialAdCard) cards.get(position));
            }
        }
    };

    public RecyclerVerticalView(Context context) {
        super(context);
        layoutManager = new MeasuringPromoLayoutManager(context);
        snapHelper = new LinearSnapHelper();
        // Attaching here means flings settle on a card, and scrollToSnapPosition reuses this
        // helper for its distance calculation.
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    protected final void scrollToSnapPosition(@NonNull View view) {
        // The result is an {x, y} distance to the snapped position; only x is applied, so any
        // vertical offset is ignored.
        int[] snapDistance = snapHelper.calculateDistanceToFinalSnap(getCardLayoutManager(), view);
        if (snapDistance != null) {
            smoothScrollBy(snapDistance[0], 0);
        }
    }

    public final void setCards(List<InterstitialAdCard> ads) {
        Context context = getContext();

        CardAdapter verticalCardAdapter = new CardAdapter(ads, context);
        // cards and the adapter share one list, so a position from the layout manager is a valid
        // index into cards.
        cards = ads;
        adapter = verticalCardAdapter;
        // Both listeners are set before setAdapter below, so the first bind already passes them to
        // the cards.
        adapter.cardListener = cardListener;
        adapter.clickListener = clickListener;

        // reset runs on every new card list, before the layout manager is handed back to the
        // recycler.
        layoutManager.reset();
        int padding = UiUtils.from(context).toPixels(6);
        final MeasuringPromoLayoutManager layoutManager = this.layoutManager;
        layoutManager.setDividerPadding(padding);

        // The layout manager is installed before the adapter, so the first layout of the new cards
        // uses it.
        setCardLayoutManager(layoutManager);

        setAdapter(adapter);
    }

    @Override
    protected final MeasuringPromoLayoutManager getCardLayoutManager() {
        return layoutManager;
    }

    private static final class CardAdapter extends PromoAdapter<CardViewHolder> {
        CardAdapter(@NonNull List<InterstitialAdCard> cards, @NonNull Context context) {
            super(cards, context);
        }

        @NonNull
        @Override
        public final CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is not used; each holder gets a new card view, and the holder sets its
            // layout params.
            CardVerticalView cardView = new CardVerticalView(context);
            return new CardViewHolder(cardView);
        }

        @Override
        public final void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            CardVerticalView cardView = ((CardViewHolder) holder).getCardView();

            InterstitialAdCard card = cards.get(position);

            ImageData imageData = card.getPrimaryImage();
            // The placeholder takes the image's own width and height before loading starts; cards
            // without a primary image keep whatever the view shows by default.
            if (imageData != null) {
                SmartImageView smartImageView = cardView.getSmartImageView();
                smartImageView.setPlaceholderWidth(imageData.getWidth());
                smartImageView.setPlaceholderHeight(imageData.getHeight());
                ImageLoader.loadImage(imageData, smartImageView);
            }

            cardView.getTitleTextView().setText(card.getTitle());
            cardView.getDescriptionTextView().setText(card.getDescription());
            cardView.getCtaButtonView().setText(card.getCtaText());

            TextView domainTextView = cardView.getDomainTextView();
            String domain = card.getDomain();

            StarsRatingView ratingView = cardView.getRatingView();
            // The string "web" selects the domain line and hides the stars; any other navigation
            // type hides the domain and shows stars only when the rating is above zero, so a
            // rating of 0 shows neither.
            if ("web".equals(card.getNavigationType())) {
                ratingView.setVisibility(View.GONE);
                domainTextView.setVisibility(View.VISIBLE);
                domainTextView.setText(domain);
            } else {
                domainTextView.setVisibility(View.GONE);
                float rating = card.getRating();
                if (rating > 0) {
                    ratingView.setVisibility(View.VISIBLE);
                    ratingView.setRating(rating);
                } else {
                    ratingView.setVisibility(View.GONE);
                }
            }

            // The card's click area is passed together with the card listener, and the button gets
            // the shared listener that maps a click back to its card.
            cardView.bind(cardListener, card.getClickArea());
            cardView.getCtaButtonView().setOnClickListener(clickListener);
        }

        @Override
        public final void onViewRecycled(@NonNull CardViewHolder holder) {
            CardVerticalView cardView = ((CardViewHolder) holder).getCardView();
            // Recycled views are unbound from both listeners, so a view waiting for reuse does not
            // report clicks for the card it showed before.
            cardView.bind(null, null);
            cardView.getCtaButtonView().setOnClickListener(null);
        }
    }

    final static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(CardVerticalView cardView) {
            super(cardView);
            // Full width of the parent, height taken from the card's content.
            cardView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            this.cardView = cardView;
        }

        @NonNull
        private final CardVerticalView cardView;

        @NonNull
        final CardVerticalView getCardView() {
            return cardView;
        }
    }
}
