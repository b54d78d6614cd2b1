/*
 * Hosts a full-screen ad in an activity whose behaviour comes from an engine object, placed in a
 * static field before the activity starts. onCreate takes that engine, clears the field and gives
 * the engine a new empty frame as the content view. Each later lifecycle, focus, menu and back
 * event is forwarded to the engine while the activity holds it. Without an engine the activity
 * finishes at once.
 */
package com.my.target.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The full-screen activity that shows an ad; the ad's engine fills it.
 */
public class MyTargetActivity extends Activity {
    /** The engine of the next ad to show, handed over by the one who starts this activity. */
    @Nullable
    public static ActivityEngine engine;

    /** What an engine does with the activity's lifecycle. */
    public interface ActivityEngine {
        /**
         * Called once from onCreate, after the empty frame has been set as the content view.
         */
        void onActivityCreate(@NonNull MyTargetActivity activity, @NonNull android.content.Intent intent, @NonNull FrameLayout contentFrame);

        /** Started. */
        void onActivityStart();

        /** Window focus changed. */
        void onWindowFocusChanged(boolean isWindowFocused);

        /** Stopped. */
        void onActivityStop();

        /** Whether the back key may close the ad. */
        boolean onActivityBackPressed();

        /** Resumed. */
        void onActivityResume();

        /** Paused. */
        void onActivityPause();

        /**
         * Returning true consumes the selection; otherwise the activity's default handling runs.
         */
        boolean onActivityOptionsItemSelected(MenuItem item);

        /**
         * Called from onDestroy before the activity drops its reference to the engine.
         */
        void onActivityDestroy();
    }

    @Nullable
    private ActivityEngine activityEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityEngine = engine;
        // Clearing the shared field hands each engine to one activity only; a second launch
        // without a new engine finishes at once.
        engine = null;
        if (activityEngine == null) {
            // With no engine there is nothing to show, so the activity closes; later callbacks see
            // a null engine and skip it.
            finish();
            return;
        }
        FrameLayout contentFrame = new FrameLayout(this);
        setContentView(contentFrame);
        activityEngine.onActivityCreate(this, getIntent(), contentFrame);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (activityEngine != null) {
            activityEngine.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityEngine != null) {
            activityEngine.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activityEngine != null) {
            activityEngine.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (activityEngine != null) {
            activityEngine.onActivityStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (activityEngine != null) {
            activityEngine.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The engine is asked first; the superclass handles the item only when no engine is held
        // or the engine returns false.
        return (activityEngine != null && activityEngine.onActivityOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back action runs when no engine is held or the engine allows closing;
        // otherwise the back press is swallowed.
        if (activityEngine == null || activityEngine.onActivityBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (activityEngine != null) {
            activityEngine.onActivityDestroy();
            // Dropping the reference after the destroy call keeps any later callback from reaching
            // the engine.
            activityEngine = null;
        }
        super.onDestroy();
    }
}
