/*
 * Shows a promo interstitial, optionally with video, through an InterstitialPromoPresenter. On
 * host creation it builds the presenter, with autoplay on in a dialog and off in the activity,
 * adds its view and sends the banner's playbackStarted and the section's impression stats.
 * Lifecycle calls are forwarded to the presenter while it is still reachable, and back presses are
 * decided by it. The inner listener turns banner and card clicks into click handling and listener
 * callbacks, closing the ad after a click only for banners without video that ask for it.
 */
package com.my.target.p1.b;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.AdDialog;
import com.my.target.ClickHandler;
import com.my.target.StatResolver;
import com.my.target.common.MyTargetActivity;
import com.my.target.e.InterstitialAd;
import com.my.target.p1.c.a.InterstitialAdCard;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;
import com.my.target.p1.c.b.InterstitialAdSection;
import com.my.target.p1.d.InterstitialPromoPresenter;

import java.lang.ref.WeakReference;

final public class InterstitialAdPromoEngine extends InterstitialAdEngine {

    @NonNull
    private final InterstitialAdPromoBanner banner;
    @NonNull
    private final InterstitialAdSection adSection;

    /**
     * Null before attachPresenter and after dismiss or destroy; the inner listener reads it on
     * every click.
     */
    @Nullable
    private WeakReference<InterstitialPromoPresenter> presenterRef;

    private InterstitialAdPromoEngine(@NonNull InterstitialAd ad, @NonNull InterstitialAdPromoBanner banner, @NonNull InterstitialAdSection adSection) {
        super(ad);
        this.banner = banner;
        this.adSection = adSection;
    }

    @NonNull
    public static InterstitialAdPromoEngine createEngine(@NonNull InterstitialAd ad, @NonNull InterstitialAdPromoBanner banner, @NonNull InterstitialAdSection adSection) {
        return new InterstitialAdPromoEngine(ad, banner, adSection);
    }

    @Override
    public final void onDialogCreate(@NonNull AdDialog dialog, @NonNull FrameLayout contentFrame) {
        super.onDialogCreate(dialog, contentFrame);
        attachPresenter(contentFrame, true);
    }

    @Override
    public final void onActivityCreate(@NonNull MyTargetActivity activity, @NonNull Intent intent, @NonNull FrameLayout contentFrame) {
        super.onActivityCreate(activity, intent, contentFrame);
        // The activity host passes false, so the video does not start on its own there, unlike the
        // dialog host above.
        attachPresenter(contentFrame, false);
    }

    @Override
    public final void onWindowFocusChanged(boolean isWindowFocused) {
        super.onWindowFocusChanged(isWindowFocused);

        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialPromoPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        if (isWindowFocused) {
            presenter.resume();
        } else {
            presenter.pause();
        }
    }

    @Override
    public final void onActivityStop() {
        super.onActivityStop();

        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialPromoPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        // Stops the presenter when the activity stops; the HTML engine has no such step.
        presenter.stop();
    }

    @Override
    public final boolean onActivityBackPressed() {
        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return true;
        }
        InterstitialPromoPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return true;
        }

        return presenter.canClose();
    }

    @Override
    public final void onActivityResume() {
        super.onActivityResume();

        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialPromoPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        presenter.resume();
    }

    @Override
    public final void onActivityPause() {
        super.onActivityPause();

        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialPromoPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        presenter.pause();
    }

    @Override
    public final void onDialogDismiss() {
        super.onDialogDismiss();

        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef != null) {
            InterstitialPromoPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.destroy();
            }
        }

        // Cleared so the listener's later clicks find no presenter and are ignored.
        this.presenterRef = null;
    }

    @Override
    public final void onActivityDestroy() {
        super.onActivityDestroy();

        WeakReference<InterstitialPromoPresenter> presenterRef = this.presenterRef;
        if (presenterRef != null) {
            InterstitialPromoPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.destroy();
            }
        }

        this.presenterRef = null;
    }

    /**
     * Runs once per host creation, and each run sends the playbackStarted and impression stats
     * again.
     */
    private void attachPresenter(@NonNull ViewGroup parent, boolean isAutoplay) {
        InterstitialPromoPresenter presenter = InterstitialPromoPresenter.create(banner, parent.getContext());
        presenterRef = new WeakReference<InterstitialPromoPresenter>(presenter);
        presenter.setAutoplay(isAutoplay);
        presenter.setListener(new PromoPresenterListener());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(presenter.getView(), layoutParams);

        StatResolver.sendStats(banner.getStatHolder().getStatsByName("playbackStarted"), parent.getContext());
        StatResolver.sendStats(adSection.getStatHolder().getStatsByName("impression"), parent.getContext());
    }

    /**
     * Non-static so it reads the engine's current presenterRef, ad and close() directly.
     */
    private final class PromoPresenterListener implements InterstitialPromoPresenter.Listener {

        @Override
        public final void onBannerClick(InterstitialAdPromoBanner banner) {
            // A click after the presenter is destroyed or collected does nothing at all, not even
            // the listener callback.
            InterstitialPromoPresenter presenter = presenterRef == null ? null : presenterRef.get();
            if (presenter == null) {
                return;
            }

            Context context = presenter.getView().getContext();
            ClickHandler.handleClick(banner, context);

            // Example: no video and closeOnClick true closes the ad; a banner with video stays
            // open whatever the flag says.
            boolean isCloseAfterClick = banner.getVideoBanner() == null && banner.isCloseOnClick();

            InterstitialAd.InterstitialAdListener listener = ad.getListener();
            if (listener != null) {
                listener.onClick(ad);
            }

            if (isCloseAfterClick) {
                close();
            }
        }

        @Override
        public final void onCardClick(InterstitialAdCard card) {
            InterstitialPromoPresenter presenter = presenterRef == null ? null : presenterRef.get();
            if (presenter == null) {
                return;
            }

            Context context = presenter.getView().getContext();
            ClickHandler.handleClick(card, context);
            // Unlike a banner click, a card click also sends the promo banner's click stats, while
            // ClickHandler gets the card itself.
            StatResolver.sendStats(banner.getStatHolder().getStatsByName("click"), context);

            InterstitialAd.InterstitialAdListener listener = ad.getListener();
            if (listener != null) {
                listener.onClick(ad);
            }

            // The closing rule comes from the parent banner, not from the card.
            boolean isCloseAfterClick = banner.getVideoBanner() == null && banner.isCloseOnClick();

            if (isCloseAfterClick) {
                close();
            }
        }

        @Override
        public final void onCloseClick() {
            close();
        }

        @Override
        public final void onVideoCompleted() {
            // Only informs the listener; the ad stays open after the video completes.
            InterstitialAd.InterstitialAdListener listener = ad.getListener();
            if (listener != null) {
                listener.onVideoCompleted(ad);
            }
        }
    }
}
