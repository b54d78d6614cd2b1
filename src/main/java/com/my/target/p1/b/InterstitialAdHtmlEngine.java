/*
 * Shows an HTML or MRAID creative inside whichever host the base engine opened. On host creation
 * it builds a web presenter chosen by the banner type string, fills the content frame with its
 * view and wires an HtmlPresenterListener that turns presenter events into click handling,
 * statistics and engine.close(). Focus, resume and pause callbacks are forwarded to the presenter
 * while it is still reachable through a weak reference; dismiss and destroy destroy it and drop
 * the reference.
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
import com.my.target.ProgressStat;
import com.my.target.StatResolver;
import com.my.target.common.MyTargetActivity;
import com.my.target.e.InterstitialAd;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.b.InterstitialAdSection;
import com.my.target.p1.d.InterstitialHtmlPresenter;
import com.my.target.p1.d.InterstitialMraidPresenter;
import com.my.target.p1.d.InterstitialWebPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final public class InterstitialAdHtmlEngine extends InterstitialAdEngine {

    @NonNull
    private final InterstitialAdHtmlBanner banner;
    @NonNull
    private final InterstitialAdSection adSection;

    /**
     * Null before attachPresenter runs and after dismiss or destroy; every use checks both the
     * reference and its target.
     */
    @Nullable
    private WeakReference<InterstitialWebPresenter> presenterRef;

    private InterstitialAdHtmlEngine(InterstitialAd ad, @NonNull InterstitialAdHtmlBanner banner, @NonNull InterstitialAdSection adSection) {
        super(ad);
        this.banner = banner;
        this.adSection = adSection;
    }

    @NonNull
    static InterstitialAdHtmlEngine createEngine(@NonNull InterstitialAd ad, @NonNull InterstitialAdHtmlBanner banner, @NonNull InterstitialAdSection adSection) {
        return new InterstitialAdHtmlEngine(ad, banner, adSection);
    }

    @Override
    public final void onDialogCreate(@NonNull AdDialog dialog, @NonNull FrameLayout contentFrame) {
        super.onDialogCreate(dialog, contentFrame);
        attachPresenter(contentFrame);
    }

    @Override
    public final void onActivityCreate(@NonNull MyTargetActivity activity, @NonNull Intent intent, @NonNull FrameLayout contentFrame) {
        super.onActivityCreate(activity, intent, contentFrame);
        attachPresenter(contentFrame);
    }

    @Override
    public final void onWindowFocusChanged(boolean isWindowFocused) {
        super.onWindowFocusChanged(isWindowFocused);

        // Read once into a local so the null check and get() use the same reference.
        WeakReference<InterstitialWebPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialWebPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        // Losing window focus pauses the web content and regaining it resumes, in addition to the
        // activity pause and resume hooks below.
        if (isWindowFocused) {
            presenter.resume();
        } else {
            presenter.pause();
        }
    }

    @Override
    public final void onActivityResume() {
        super.onActivityResume();

        WeakReference<InterstitialWebPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialWebPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        presenter.resume();
    }

    @Override
    public final void onActivityPause() {
        super.onActivityPause();

        WeakReference<InterstitialWebPresenter> presenterRef = this.presenterRef;
        if (presenterRef == null) {
            return;
        }
        InterstitialWebPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }

        presenter.pause();
    }

    @Override
    public final void onDialogDismiss() {
        super.onDialogDismiss();

        // The base class has already reported onDismiss; the presenter is destroyed afterwards and
        // the reference cleared so later lifecycle calls do nothing.
        WeakReference<InterstitialWebPresenter> presenterRef = this.presenterRef;
        if (presenterRef != null) {
            InterstitialWebPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.destroy();
            }
        }

        this.presenterRef = null;
    }

    @Override
    public final void onActivityDestroy() {
        super.onActivityDestroy();

        // Same teardown as for the dialog, run after the base reports onDismiss for the activity
        // host.
        WeakReference<InterstitialWebPresenter> presenterRef = this.presenterRef;
        if (presenterRef != null) {
            InterstitialWebPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.destroy();
            }
        }

        this.presenterRef = null;
    }

    /**
     * Runs once per host creation and builds a new presenter each time.
     */
    private void attachPresenter(@NonNull ViewGroup parent) {
        InterstitialWebPresenter presenter;
        // Only the exact string "mraid" selects the MRAID presenter; any other type, including
        // null, gets the plain HTML presenter, because equals is called on the literal.
        if ("mraid".equals(banner.getType())) {
            presenter = InterstitialMraidPresenter.create(parent.getContext());
        } else {
            presenter = InterstitialHtmlPresenter.create(parent.getContext());
        }

        presenter.setBanner(adSection, banner);
        presenterRef = new WeakReference<InterstitialWebPresenter>(presenter);
        // The listener holds the engine strongly, so presenter events can still reach close() even
        // though the engine keeps the presenter only weakly.
        presenter.setListener(new HtmlPresenterListener(this, ad, banner));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The presenter's view fills the whole content frame.
        parent.addView(presenter.getView(), layoutParams);
    }

    /**
     * Maps presenter events to SDK actions: clicks go to ClickHandler and the ad listener, stat
     * requests go to StatResolver by name, and both the end of the ad and the close button close
     * the engine.
     */
    public static final class HtmlPresenterListener implements InterstitialWebPresenter.Listener {

        @NonNull
        private final InterstitialAdHtmlEngine engine;
        @NonNull
        private final InterstitialAd ad;
        @NonNull
        private final InterstitialAdHtmlBanner banner;

        HtmlPresenterListener(@NonNull InterstitialAdHtmlEngine engine, @NonNull InterstitialAd ad, @NonNull InterstitialAdHtmlBanner banner) {
            this.engine = engine;
            this.ad = ad;
            this.banner = banner;
        }

        @Override
        public final void onClick(@Nullable String url, @NonNull Context context) {
            // The url may be null and is passed to ClickHandler unchanged, before the listener
            // hears of the click.
            ClickHandler.handleClick(banner, url, context);

            InterstitialAd.InterstitialAdListener listener = ad.getListener();
            if (listener != null) {
                listener.onClick(ad);
            }
        }

        @Override
        public final void onAdStart(@NonNull Context context) {
            // Sends the banner's playbackStarted stats when the creative reports its start.
            StatResolver.sendStats(banner.getStatHolder().getStatsByName("playbackStarted"), context);
        }

        /**
         * Sends the progress statistics whose point has been reached; an empty set
         * returns early.
         */
        @Override
        public final void onProgress(float currentPosition, float totalDuration, @NonNull Context context) {
            // This method never removes sent stats from the set, so every later call passes the
            // already reached ones again.
            Set<ProgressStat> progressLabels = banner.getStatHolder().getProgressStats();
            if (progressLabels.isEmpty()) {
                return;
            }

            List<ProgressStat> progressStats = new ArrayList<ProgressStat>();
            for (ProgressStat progressLabel : progressLabels) {
                // A negative value means no absolute point; the percentage is used instead when it
                // is not negative.
                float percentProgress = progressLabel.getValue();

                // Stats given as a percentage are converted to a point of the total duration
                if (percentProgress < 0 && progressLabel.getPercentage() >= 0) {
                    // Example: with a total of 30 and a percentage of 50, the point becomes 15.
                    percentProgress = (totalDuration / 100) * progressLabel.getPercentage();
                }

                // A point that is still negative after conversion is skipped; so is one beyond
                // the elapsed position, currentPosition.
                if (percentProgress >= 0 && percentProgress <= currentPosition) {
                    // Example: at position 10 of a total of 30, a stat with value 8 is added,
                    // while one given as 50 percent becomes 15 and is left out.
                    progressStats.add(progressLabel);
                }
            }

            // Called even when no stat has been reached, with an empty list.
            StatResolver.sendProgressStats(progressStats, context);
        }

        @Override
        public final void onAdEnd() {
            // The end of the creative closes the interstitial, just like the close button below.
            engine.close();
        }

        @Override
        public final void onStatsRequest(@NonNull String stat, @NonNull Context context) {
            // Forwards any stat name the presenter requests, so the creative can trigger stats
            // beyond playbackStarted and progress.
            StatResolver.sendStats(banner.getStatHolder().getStatsByName(stat), context);
        }

        @Override
        public final void onCloseClick() {
            engine.close();
        }
    }
}
