package com.vk.attachpicker

import android.os.Handler
import android.os.Looper

/**
 * The picker's main-thread handler.
 */
object Picker {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [runnable] on the main thread after the work queued there so far. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * Runs [runnable] on the main thread no sooner than [delayMillis] ms from now.
     */
    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }
}
