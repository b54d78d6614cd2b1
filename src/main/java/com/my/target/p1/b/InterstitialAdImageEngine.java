/*
 * Shows a static image interstitial. On host creation it fills the content frame with an
 * InterstitialImageView built from the banner's images and age restrictions, wires the image and
 * close-button clicks, and sends playbackStarted stats. A tap on the image runs click handling,
 * tells the ad listener and then closes the ad; the close button only closes it. No view reference
 * is kept, so the base pause, resume and stop hooks are inherited unchanged.
 */
package com.my.target.p1.b;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.my.target.AdDialog;
import com.my.target.ClickHandler;
import com.my.target.InterstitialImageView;
import com.my.target.StatResolver;
import com.my.target.common.MyTargetActivity;
import com.my.target.e.InterstitialAd;
import com.my.target.p1.c.a.InterstitialAdImageBanner;

final public class InterstitialAdImageEngine extends InterstitialAdEngine {

    @NonNull
    private final InterstitialAdImageBanner banner;

    private InterstitialAdImageEngine(InterstitialAd ad, @NonNull InterstitialAdImageBanner banner) {
        super(ad);
        this.banner = banner;
    }

    @NonNull
    static InterstitialAdImageEngine createEngine(@NonNull InterstitialAd ad, @NonNull InterstitialAdImageBanner banner) {
        return new InterstitialAdImageEngine(ad, banner);
    }

    @Override
    public final void onDialogCreate(@NonNull AdDialog dialog, @NonNull FrameLayout contentFrame) {
        super.onDialogCreate(dialog, contentFrame);
        attachView(contentFrame);
    }

    @Override
    public final void onActivityCreate(@NonNull MyTargetActivity activity, @NonNull Intent intent, @NonNull FrameLayout contentFrame) {
        super.onActivityCreate(activity, intent, contentFrame);
        attachView(contentFrame);
    }

    /**
     * Builds a new view each time a host is created; the dialog and activity paths share this
     * code.
     */
    private void attachView(@NonNull ViewGroup parent) {
        InterstitialImageView imageView = new InterstitialImageView(parent.getContext());
        imageView.setImages(banner.getImage2(), banner.getIcon(), banner.getImage());
        imageView.setAgeRestrictions(banner.getAgeRestrictions());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(imageView, layoutParams);

        imageView.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ClickHandler.handleClick(banner, view.getContext());

                InterstitialAd.InterstitialAdListener listener = ad.getListener();
                if (listener != null) {
                    listener.onClick(ad);
                }

                // Closing right after the click means an image ad never stays open once tapped.
                close();
            }
        });

        imageView.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                close();
            }
        });

        // Sent only after the view is attached and its listeners are set.
        StatResolver.sendStats(banner.getStatHolder().getStatsByName("playbackStarted"), parent.getContext());
    }
}
