/*
 * Presents a promo carousel through two child views, one for landscape and one for portrait, with
 * only one attached at a time. State-setting calls (listener, banner, click area, pause, video
 * position, playback stop, destroy) go to both children, so whichever is attached after a rotation
 * already matches. Card queries and hideVideo go only to the current child. setLayoutOrientation
 * swaps which child sits in the layout, and several overrides are empty or return fixed values.
 */
package com.my.target;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.a.InterstitialAdPromoBanner;

public final class CarouselContainerView extends InterstitialPromoView{

    //horizontal carousel view
    @NonNull
    private final InterstitialPromoView horizontalView;

    //vertical carousel view
    @NonNull
    private final InterstitialPromoView verticalView;

    /**
     * The child chosen for the last orientation. It starts as the vertical view and is never null.
     */
    @NonNull
    private InterstitialPromoView currentView;


    public CarouselContainerView(@NonNull Context context) {
        super(context, 0);
        horizontalView = new CarouselHorizontalView(context);
        verticalView = new CarouselVerticalView(context);
        // The constructor adds neither child to the layout, so nothing is displayed until
        // setLayoutOrientation attaches one.
        currentView = verticalView;
    }

    @Override
    public void startVideo() {
        verticalView.startVideo();
        horizontalView.startVideo();
    }

    @Nullable
    @Override
    public View getCloseButton() {
        return null;
    }

    @Override
    public void setClickArea(@NonNull ClickArea clickArea) {
        Tracer.logSilently("Apply click area " + clickArea.getDescription() + " to view");
        horizontalView.setClickArea(clickArea);
        verticalView.setClickArea(clickArea);
    }

    @NonNull
    @Override
    public int[] getNumbersOfCurrentShowingCards() {
        // Only the current child is asked, so the result reflects the visible orientation and not
        // the hidden carousel.
        return currentView.getNumbersOfCurrentShowingCards();
    }

    @Nullable
    @Override
    public IconButton getSoundButton() {
        return null;
    }

    @Override
    public void setTimeChanged(float seconds) {

    }

    @Override
    public void setVideoPosition(int milliseconds) {
        horizontalView.setVideoPosition(milliseconds);
        verticalView.setVideoPosition(milliseconds);
    }

    @Override
    public void setInterstitialPromoViewListener(@Nullable InterstitialPromoView.InterstitialPromoListener interstitialPromoListener) {
        // The listener is kept on the container through super and also set on both children, so
        // events from either carousel reach the same listener.
        super.setInterstitialPromoViewListener(interstitialPromoListener);
        horizontalView.setInterstitialPromoViewListener(interstitialPromoListener);
        verticalView.setInterstitialPromoViewListener(interstitialPromoListener);
    }

    @Override
    public void setBanner(@NonNull InterstitialAdPromoBanner promoBanner) {
        // Both children get the same banner, so a rotation shows the same content in the other
        // layout.
        super.setBanner(promoBanner);
        verticalView.setBanner(promoBanner);
        horizontalView.setBanner(promoBanner);
    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void hideVideo() {
        // Only the attached child is hidden. The detached one keeps its own video state.
        currentView.hideVideo();
    }

    @Override
    public void setPaused(boolean value) {
        horizontalView.setPaused(value);
        verticalView.setPaused(value);
    }

    @Override
    public void stopPlayback() {
        horizontalView.stopPlayback();
        verticalView.stopPlayback();
    }

    @Override
    public void destroy() {
        horizontalView.destroy();
        verticalView.destroy();
    }


    @Override
    public boolean isVideoPlaying() {
        return false;
    }

    @Override
    public boolean isVideoCompleted() {
        return false;
    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void showEndCard() {
    }

    @Override
    public void showBanner(@NonNull InterstitialAdPromoBanner promoBanner) {
    }

    // detaches both carousels and attaches the one matching the new orientation
    @Override
    protected void setLayoutOrientation(int newOrientation) {
        super.setLayoutOrientation(newOrientation);
        // Each child is removed from any parent first because Android rejects adding a view that
        // already has one. This also leaves at most one carousel attached.
        ViewParent parentH = horizontalView.getParent();
        if (parentH != null)
            ((ViewGroup) parentH).removeView(horizontalView);

        ViewParent parentV = verticalView.getParent();
        if (parentV != null)
            ((ViewGroup) parentV).removeView(verticalView);

        // Any value other than landscape, such as portrait or undefined, selects the vertical
        // carousel.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE){
            currentView = horizontalView;
        }
        else {
            currentView = verticalView;
        }
        // The chosen carousel fills the whole container.
        addView(currentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
