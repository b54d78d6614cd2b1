package com.my.target.p1.d;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

/**
 * Shows an html interstitial and reports what happens in it.
 */
public interface InterstitialWebPresenter {
    /** What a web presenter reports. */
    interface Listener {
        /** A click, on the given link or the banner's own. */
        void onClick(@Nullable String url, @NonNull Context context);

        /** The ad started. */
        void onAdStart(@NonNull Context context);

        /** Playback progress, in seconds. */
        void onProgress(float currentPosition, float totalDuration, @NonNull Context context);

        /** The ad ended or failed. */
        void onAdEnd();

        /** The page asks to send the banner's stats of that name. */
        void onStatsRequest(@NonNull String stat, @NonNull Context context);

        /** The close button was pressed. */
        void onCloseClick();
    }

    /**
     * In the MRAID presenter, a banner without html ends the ad during this call, which only
     * reaches a listener set beforehand.
     */
    void setBanner(@NonNull InterstitialAdSection section, @NonNull InterstitialAdHtmlBanner banner);

    /**
     * Null stops all reports.
     */
    void setListener(@Nullable Listener listener);

    /**
     * The view to add to the screen; the MRAID presenter returns the same view every time.
     */
    @NonNull
    View getView();

    /** Pause. */
    void pause();

    /** Resume. */
    void resume();

    /** Destroy. */
    void destroy();
}
