package com.vk.music.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.vk.audioipc.core.AppStateProvider
import java.lang.ref.WeakReference

/**
 * Follows the app's activities: tells the music background limit when the last visible activity leaves and when
 * one comes back, and gives the activity in front to the restriction dialog.
 */
object AppForegroundTracker : Application.ActivityLifecycleCallbacks, AppStateProvider {

    /**
     * Counts started activities that have not yet stopped. It reaches 0 only when no activity of
     * the app is visible.
     */
    private var started = 0
    private var inBackground = false
    private var resumed = WeakReference<Activity>(null)

    /** Forgets the activities of an earlier start of the app. */
    fun reset() = apply {
        started = 0
        inBackground = false
        resumed.clear()
    }

    override fun foregroundActivity(): Activity? = resumed.get()

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        // Only the drop to 0 counts as background. When one activity replaces another, the new one
        // starts before the old one stops, so the count stays above 0.
        if (--started == 0) {
            inBackground = true
            Music.Components.backgroundStopper?.onBackground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
        // Foreground is reported once, on the first resume after background, not on every resume.
        if (inBackground) {
            inBackground = false
            Music.Components.backgroundStopper?.onForeground()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference is cleared only if it is the paused activity, so it never drops an
        // activity resumed later.
        if (resumed.get() === activity) resumed.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
