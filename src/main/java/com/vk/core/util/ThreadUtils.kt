package com.vk.core.util

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main thread and hands errors caught there back to the thread's handler.
 */
class ThreadUtils private constructor() {

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    /** Throws [error] on the main thread, so that a listener's failure is not lost in a loop. */
    fun rethrow(error: Throwable) {
        // Thrown from a posted runnable, the error escapes the main looper and reaches the
        // uncaught-exception handler.
        handler.post { throw error }
    }

    companion object {
        /**
         * Made on first use and always bound to the main looper, whichever thread asks first.
         */
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        @JvmField
        val instance = ThreadUtils()

        @JvmStatic
        fun postDelayed(runnable: Runnable, delayMillis: Long) {
            handler.postDelayed(runnable, delayMillis)
        }

        /**
         * Threads with no looper of their own give false.
         */
        @JvmStatic
        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        @JvmStatic
        fun assertMainThread() {
            check(isMainThread()) { "Called off the main thread" }
        }
    }
}
