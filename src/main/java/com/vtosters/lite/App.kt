package com.vtosters.lite

import android.app.Application
import app.shared.metrics.PlaybackMetrics
import com.facebook.drawee.backends.pipeline.Fresco
import com.vk.core.util.AppContextHolder
import com.vk.music.common.AppForegroundTracker

/**
 * The app's process start: sets up the singletons that every screen reads.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        Fresco.initialize(this)
        PlaybackMetrics.start(this)
        registerActivityLifecycleCallbacks(AppForegroundTracker.reset())
    }
}
