/*
 * Loads one full-screen ad for a slot, then shows or closes it. load asks the factory for an
 * interstitial section, using a config for the slot with a fullscreen format. The result callback
 * builds an engine only when the section holds a banner, then reports onLoad or onNoAd. show,
 * showDialog and dismiss all act through that engine and do nothing until a load has produced one.
 */
package com.my.target.e;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.AdConfig;
import com.my.target.AdDialog;
import com.my.target.AdFactory;
import com.my.target.InterstitialAdFactory;
import com.my.target.p1.b.InterstitialAdEngine;
import com.my.target.p1.c.a.InterstitialAdBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

/**
 * A full-screen ad of a slot: load it, then show it in its own activity or in a dialog.
 */
public final class InterstitialAd {
    /** The events of an interstitial ad. */
    public interface InterstitialAdListener {
        void onLoad(@NonNull InterstitialAd ad);

        void onNoAd(@NonNull String reason, @NonNull InterstitialAd ad);

        void onClick(@NonNull InterstitialAd ad);

        void onDisplay(@NonNull InterstitialAd ad);

        void onDismiss(@NonNull InterstitialAd ad);

        void onVideoCompleted(@NonNull InterstitialAd ad);
    }

    private final int slotId;
    @NonNull
    private final Context context;
    @Nullable
    private InterstitialAdListener listener;
    @Nullable
    private InterstitialAdEngine engine;
    /**
     * Only stored and read back here.
     */
    private boolean hideStatusBarInDialog;

    public InterstitialAd(int slotId, @NonNull Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    @Nullable
    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(@Nullable InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isHideStatusBarInDialog() {
        return hideStatusBarInDialog;
    }

    public void setHideStatusBarInDialog(boolean hide) {
        this.hideStatusBarInDialog = hide;
    }

    public void load() {
        // Each call starts a new request, and its result replaces any engine from an earlier load.
        InterstitialAdFactory.createInterstitialAd(AdConfig.newConfig(slotId, "fullscreen"))
                .setOnLoad(new AdFactory.OnLoad<InterstitialAdSection>() {
                    @Override
                    public void onResult(@Nullable InterstitialAdSection section, @Nullable String error) {
                        handleResult(section, error);
                    }
                }).load(context);
    }

    private void handleResult(@Nullable InterstitialAdSection section, @Nullable String error) {
        InterstitialAdBanner banner = section == null ? null : section.getBanner();
        // A null section, or a section without a banner, leaves no engine, so a failed reload also
        // discards a previously loaded ad.
        engine = banner == null ? null : InterstitialAdEngine.createEngine(this, banner, section);
        // The engine is kept even without a listener, so show works after a load nobody listened
        // to.
        if (listener == null) {
            return;
        }
        if (engine == null) {
            // Falls back to a fixed reason when the loader gave none.
            listener.onNoAd(error != null ? error : "no ad", this);
        } else {
            listener.onLoad(this);
        }
    }

    /** Shows the loaded ad in its own activity. */
    public void show() {
        if (engine != null) {
            engine.open(context);
        }
    }

    /** Shows the loaded ad in a full-screen dialog over the given activity's window. */
    public void showDialog(@NonNull Context activityContext) {
        if (engine != null) {
            // Each call builds a new dialog around the same engine.
            new AdDialog(engine, activityContext).show();
        }
    }

    public void dismiss() {
        if (engine != null) {
            engine.close();
        }
    }
}
