package com.vk.audiofocus

import android.content.Context
import android.os.Build

/**
 * Takes and releases transient audio focus for short playback and tells listeners of focus changes.
 */
interface AudioFocusManager {

    /** Receives focus changes on the main thread. */
    interface FocusListener {
        fun onFocusGained()
        fun onFocusLoss()
        fun onFocusLossTransient()
        fun onFocusLossTransientCanDuck()
    }

    fun requestFocus(): Boolean

    fun abandonFocus()

    fun addListener(listener: FocusListener)

    fun removeListener(listener: FocusListener)

    companion object {
        /** Picks the implementation that the running API level supports. */
        fun create(context: Context): AudioFocusManager =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusManagerImplSinceApi26(context)
            } else {
                AudioFocusManagerImplSinceApi8(context)
            }
    }
}
