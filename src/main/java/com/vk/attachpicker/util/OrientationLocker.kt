/*
 * Fixes the activity to its current orientation and puts back the previously requested orientation
 * on unlock. Only the first lock saves state; later locks do nothing until unlock clears it.
 */
package com.vk.attachpicker.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration

/**
 * Holds an activity in its current orientation while an animation or gesture runs.
 */
class OrientationLocker {

    private var enabled = true
    private var savedOrientation: Int? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun lock(activity: Activity?) {
        // Returning when an orientation is already saved keeps nested locks from overwriting the
        // original value with the locked one. Disabling does not release a lock that is already
        // held.
        if (!enabled || activity == null || savedOrientation != null) return
        savedOrientation = activity.requestedOrientation
        // The sensor variants still allow a 180-degree flip but not a switch between portrait and
        // landscape.
        activity.requestedOrientation = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    fun unlock(activity: Activity?) {
        val orientation = savedOrientation ?: return
        activity?.requestedOrientation = orientation
        // The saved value is cleared even when activity is null, so the next lock starts fresh.
        savedOrientation = null
    }
}
