/*
 * Logs a launch marker, then tells every primary listener and after them every secondary listener
 * that the app launched, passing the timestamp and whether a bundle was present.
 */
package com.vk.common

import android.os.Bundle
import com.vk.log.L

internal class LaunchNotifier(
    private val timestamp: Long,
    private val bundle: Bundle?
) : Runnable {

    override fun run() {
        L.debug("==== LAUNCH ====")
        for (listener in AppStateTracker.primaryListeners) {
            listener.onAppLaunched(timestamp, bundle != null)
        }
        for (listener in AppStateTracker.secondaryListeners) {
            listener.onAppLaunched(timestamp, bundle != null)
        }
    }
}
