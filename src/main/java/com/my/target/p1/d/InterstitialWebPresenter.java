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
    interface a {
        /** A click, on the given link or the banner's own. */
        void a(@Nullable String url, @NonNull Context context);

        /** The ad started. */
        void a(@NonNull Context context);

        /** Playback progress, in seconds. */
        void a(float currentPosition, float totalDuration, @NonNull Context context);

        /** The ad ended or failed. */
        void g();

        /** The page asks to send the banner's stats of that name. */
        void b(@NonNull String stat, @NonNull Context context);

        /** The close button was pressed. */
        void a();
    }

    void a(@NonNull InterstitialAdSection section, @NonNull InterstitialAdHtmlBanner banner);

    void a(@Nullable a listener);

    @NonNull
    View s();

    /** Pause. */
    void e();

    /** Resume. */
    void t();

    /** Destroy. */
    void u();
}
