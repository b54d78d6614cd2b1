package com.vk.bridges

import android.content.Context
import com.vk.audioipc.communication.y.AudioServiceHelper

/** Shows the player's messages in the app's own UI. */
interface AudioBridge {

    fun showBackgroundTimeLeft(context: Context, timeLeft: String)

    companion object {
        /** By default the time left goes into the player notification. */
        @Volatile
        var instance: AudioBridge = object : AudioBridge {
            override fun showBackgroundTimeLeft(context: Context, timeLeft: String) {
                // The time is stored before refresh, so the rebuilt notification shows it.
                AudioServiceHelper.backgroundTimeLeft = timeLeft
                AudioServiceHelper.getNotificationFactory().refresh(context)
            }
        }

        fun get() = instance
    }
}
