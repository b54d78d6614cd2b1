package com.vk.audiofocus

import android.os.Handler
import android.os.Looper

/**
 * Posts focus callbacks to the main thread and rethrows listener errors there.
 */
internal class ThreadUtils private constructor() {

    /**
     * Bound to the main looper, so posts run on the main thread whichever thread calls.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    fun rethrow(throwable: Throwable) {
        handler.post(RethrowRunnable(throwable))
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so all threads share one instance.
         */
        val instance by lazy { ThreadUtils() }
    }
}
