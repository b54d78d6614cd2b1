package com.vk.metrics.eventtracking

import android.util.Log

/**
 * The app's event tracker: writes tracked events and caught exceptions to the log under its tag.
 */
object VkTracker {
    private const val TAG = "VkTracker"

    fun track(event: Event) {
        Log.i(TAG, event.name)
    }

    fun logException(error: Throwable) {
        // This logs at error level, with the throwable's stack trace.
        Log.e(TAG, error.toString(), error)
    }
}
