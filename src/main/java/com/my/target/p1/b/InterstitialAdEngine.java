/*
 * Displays one interstitial ad in either a full-screen MyTargetActivity or an AdDialog, and picks
 * a concrete engine from the banner type. open() hands this engine to MyTargetActivity through its
 * static engine field and starts the activity. The activity or dialog then calls back into the
 * lifecycle methods here. The create callbacks keep a weak reference to the host and report
 * onDisplay to the ad's listener; the destroy and dismiss callbacks clear that reference, reset
 * the opened flag and report onDismiss. close() tears down whichever host is still reachable, and
 * subclasses override the hooks to attach and drive their own views.
 */
package com.my.target.p1.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.AdDialog;
import com.my.target.Tracer;
import com.my.target.common.MyTargetActivity;
import com.my.target.e.InterstitialAd;
import com.my.target.p1.c.a.InterstitialAdBanner;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.a.InterstitialAdImageBanner;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

import java.lang.ref.WeakReference;

/**
 * Shared base of the promo, HTML and image engines; their create, dismiss and destroy overrides
 * call super first, so the opened flag, host references and listener callbacks stay in step.
 */
abstract public class InterstitialAdEngine implements AdDialog.AdDialogListener, MyTargetActivity.ActivityEngine {

    @NonNull
    protected final InterstitialAd ad;

    /**
     * Weak so a finished activity is not held; set in onActivityCreate and cleared in
     * onActivityDestroy.
     */
    @Nullable
    private WeakReference<MyTargetActivity> activityRef;

    @Nullable
    private WeakReference<AdDialog> dialogRef;

    /**
     * True from open() until close(), onDialogDismiss or onActivityDestroy; while true a second
     * open() only logs and returns.
     */
    private boolean opened;

    InterstitialAdEngine(@NonNull InterstitialAd ad) {
        this.ad = ad;
    }

    /**
     * Returns null for any other banner type, so callers must check the result; only the image
     * engine is built without the section.
     */
    @Nullable
    public static InterstitialAdEngine createEngine(@NonNull InterstitialAd ad, @NonNull InterstitialAdBanner banner, @NonNull InterstitialAdSection adSection) {
        if (banner instanceof InterstitialAdPromoBanner) {
            return InterstitialAdPromoEngine.createEngine(ad, (InterstitialAdPromoBanner) banner, adSection);
        } else if (banner instanceof InterstitialAdHtmlBanner) {
            return InterstitialAdHtmlEngine.createEngine(ad, (InterstitialAdHtmlBanner) banner, adSection);
        } else if (banner instanceof InterstitialAdImageBanner) {
            return InterstitialAdImageEngine.createEngine(ad, (InterstitialAdImageBanner) banner);
        }
        return null;
    }

    public final void open(@NonNull Context context) {
        if (opened) {
            Tracer.logIfEnabled("Unable to open Interstitial Ad twice, please dismiss currently showing ad first");
            return;
        }

        opened = true;
        // Static hand-off read by the activity started below, so it is set before startActivity;
        // opening another engine replaces it.
        MyTargetActivity.engine = this;

        Intent intent = new Intent(context, MyTargetActivity.class);
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void onDialogCreate(@NonNull AdDialog dialog, @NonNull FrameLayout contentFrame) {
        dialogRef = new WeakReference<AdDialog>(dialog);

        if (ad.isHideStatusBarInDialog()) {
            dialog.hideStatusBar();
        }

        InterstitialAd.InterstitialAdListener listener = ad.getListener();
        if (listener != null) {
            listener.onDisplay(ad);
        }
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onWindowFocusChanged(boolean isWindowFocused) {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public boolean onActivityBackPressed() {
        // Default answer of true; the promo engine instead lets its presenter decide.
        return true;
    }

    @Override
    public void onDialogDismiss() {
        // Reset so the same engine can be opened again after the dialog goes away.
        opened = false;
        dialogRef = null;

        InterstitialAd.InterstitialAdListener listener = ad.getListener();
        if (listener != null) {
            listener.onDismiss(ad);
        }
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onActivityCreate(@NonNull MyTargetActivity activity, @NonNull Intent intent, @NonNull FrameLayout contentFrame) {
        activityRef = new WeakReference<MyTargetActivity>(activity);

        activity.setTheme(android.R.style.Theme_NoTitleBar);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        InterstitialAd.InterstitialAdListener listener = ad.getListener();
        if (listener != null) {
            listener.onDisplay(ad);
        }
    }

    @Override
    public void onActivityDestroy() {
        // Reset here too, so an activity closed by the system rather than by close() still allows
        // a new open().
        opened = false;
        activityRef = null;

        InterstitialAd.InterstitialAdListener listener = ad.getListener();
        if (listener != null) {
            listener.onDismiss(ad);
        }
    }

    /**
     * Clears opened first, then finishes the activity if it is reachable and stops there.
     * Otherwise it dismisses the dialog only if it is still showing; with neither host reachable
     * only the flag changes.
     */
    public final void close() {
        opened = false;

        // Shown in an activity: finishing it is enough, otherwise dismiss the dialog
        MyTargetActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.finish();
            return;
        }

        AdDialog dialog = dialogRef == null ? null : dialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
