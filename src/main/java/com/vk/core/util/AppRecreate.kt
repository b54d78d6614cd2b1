package com.vk.core.util

import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Starting the app over.
 */
object AppRecreate {

    /**
     * Restarts the app from its launcher activity; under Robolectric only the activity is restarted.
     */
    object ProcessPhoenix {

        fun restart(context: Context) {
            // Without a launcher activity there is nothing to start, and the process keeps
            // running.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
            if (Build.FINGERPRINT != "robolectric") {
                // Ends this process after the start request, so the launcher activity comes up in
                // a fresh one.
                Runtime.getRuntime().exit(0)
            }
        }
    }
}
