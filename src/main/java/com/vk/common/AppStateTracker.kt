package com.vk.common

import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Tells the app's parts once that the app was launched: first the primary listeners, then the
 * secondary ones.
 */
object AppStateTracker {

    /** Told of the launch time and whether the app came back from a saved state. */
    interface AppStateListener {
        fun onAppLaunched(timestamp: Long, restored: Boolean)
    }

    @JvmField
    val primaryListeners = ArrayList<AppStateListener>()

    @JvmField
    val secondaryListeners = ArrayList<AppStateListener>()

    private var launched = false

    /** Posts the launch to the listeners on the main thread; later calls do nothing. */
    @JvmStatic
    fun onLaunch(timestamp: Long, savedState: Bundle?) {
        // The flag is set before posting, so only the first call posts; any later call returns
        // here, whatever its timestamp or saved state.
        if (launched) return
        launched = true
        // Posting to the main looper means listeners run after onLaunch returns, even when it is
        // called on the main thread.
        Handler(Looper.getMainLooper()).post(LaunchNotifier(timestamp, savedState))
    }
}
