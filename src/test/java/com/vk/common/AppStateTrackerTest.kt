/*
 * Checks that AppStateTracker reports a launch only once, to primary listeners before secondary
 * ones, and that a second onLaunch with a saved Bundle is ignored.
 */
package com.vk.common

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStateTrackerTest {

    @Test
    fun launchToldOnceFirstToPrimaryListeners() {
        // launched is a static flag, and resetting it through reflection keeps earlier launches in
        // the same JVM from hiding this one.
        AppStateTracker::class.java.getDeclaredField("launched").apply { isAccessible = true }.setBoolean(null, false)
        val told = ArrayList<String>()
        AppStateTracker.secondaryListeners.add(listener { told.add("secondary $it") })
        AppStateTracker.primaryListeners.add(listener { told.add("primary $it") })

        AppStateTracker.onLaunch(42L, null)
        AppStateTracker.onLaunch(43L, android.os.Bundle())
        // Idling delivers anything the tracker posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle()

        // Only the first call appears, with timestamp 42 and restored false because its Bundle was
        // null. The secondary listener was added first but is told second.
        assertEquals(listOf("primary 42 false", "secondary 42 false"), told)
    }

    private fun listener(block: (String) -> Unit) = object : AppStateTracker.AppStateListener {
        override fun onAppLaunched(timestamp: Long, restored: Boolean) = block("$timestamp $restored")
    }
}
