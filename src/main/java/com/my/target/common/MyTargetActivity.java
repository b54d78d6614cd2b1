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
    public static a engine;

    /** What an engine does with the activity's lifecycle. */
    public interface a {
        void a(@NonNull MyTargetActivity activity, @NonNull android.content.Intent intent, @NonNull FrameLayout contentFrame);

        /** Started. */
        void a();

        /** Window focus changed. */
        void a(boolean isWindowFocused);

        /** Stopped. */
        void b();

        /** Whether the back key may close the ad. */
        boolean c();

        /** Resumed. */
        void d();

        /** Paused. */
        void e();

        boolean a(MenuItem item);

        void onActivityDestroy();
    }

    @Nullable
    private a activityEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityEngine = engine;
        engine = null;
        if (activityEngine == null) {
            finish();
            return;
        }
        FrameLayout contentFrame = new FrameLayout(this);
        setContentView(contentFrame);
        activityEngine.a(this, getIntent(), contentFrame);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (activityEngine != null) {
            activityEngine.a();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityEngine != null) {
            activityEngine.d();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activityEngine != null) {
            activityEngine.e();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (activityEngine != null) {
            activityEngine.b();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (activityEngine != null) {
            activityEngine.a(hasFocus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (activityEngine != null && activityEngine.a(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (activityEngine == null || activityEngine.c()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (activityEngine != null) {
            activityEngine.onActivityDestroy();
            activityEngine = null;
        }
        super.onDestroy();
    }
}
