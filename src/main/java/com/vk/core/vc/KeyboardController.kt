/*
 * Follows the resumed activity through lifecycle callbacks and reads the keyboard height from its
 * window insets; visible means a height above zero. The activity is held weakly and cleared on
 * pause. So between a pause and the next resume, the answers are 0 and false.
 */
package com.vk.core.vc

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import com.vk.core.util.AppContextHolder
import com.vk.music.common.AppForegroundTracker
import java.lang.ref.WeakReference

/**
 * Tells whether the soft keyboard is open in the resumed activity and how tall it is.
 */
object KeyboardController : Application.ActivityLifecycleCallbacks {

    private var resumed = WeakReference<Activity>(null)

    init {
        (AppContextHolder.context as? Application)?.registerActivityLifecycleCallbacks(this)
        // Callbacks register only if the app context is an Application. The foreground activity is
        // taken at init so answers work before the next resume.
        resumed = WeakReference(AppForegroundTracker.foregroundActivity())
    }

    fun keyboardHeight(): Int {
        // No resumed activity, or a decor view without attached insets, gives 0.
        val insets = resumed.get()?.window?.decorView?.rootWindowInsets ?: return 0
        return if (Build.VERSION.SDK_INT >= 30) {
            insets.getInsets(WindowInsets.Type.ime()).bottom
        } else {
            // Older APIs subtract the stable bottom inset from the system window bottom inset: 900
            // - 126 = 774. Equal insets give 0, and a negative result is clamped to 0.
            @Suppress("DEPRECATION")
            (insets.systemWindowInsetBottom - insets.stableInsetBottom).coerceAtLeast(0)
        }
    }

    fun isKeyboardVisible(): Boolean = keyboardHeight() > 0

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears only if the paused activity is the one held. A late pause of an old activity
        // after a new one resumed keeps the new one.
        if (resumed.get() === activity) resumed.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
