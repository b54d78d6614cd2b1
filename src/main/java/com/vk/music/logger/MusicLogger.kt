/*
 * Writes the music player's logs under one tag at debug, info, warning and error levels.
 */
package com.vk.music.logger

import android.util.Log

/** Log of the music player and its service. */
object MusicLogger {

    private const val TAG = "MusicPlayer"

    fun d(vararg parts: Any?) {
        // Parts are joined with no separator, so callers add their own spaces.
        Log.d(TAG, parts.joinToString(""))
    }

    fun info(vararg parts: Any?) {
        Log.i(TAG, parts.joinToString(""))
    }

    fun warn(vararg parts: Any?) {
        Log.w(TAG, parts.joinToString(""))
    }

    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
