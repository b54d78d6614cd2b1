/*
 * Runs once per process before any screen. It stores the application context and plugs the account
 * manager into the auth bridge. It then configures Fresco with buffer memory chunks and native
 * code turned off, starts playback metrics, and registers the foreground tracker's lifecycle
 * callbacks.
 */
package com.vtosters.lite

import android.app.Application
import app.shared.metrics.PlaybackMetrics
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.vk.bridges.AuthBridge
import com.vk.core.util.AppContextHolder
import com.vk.music.common.AppForegroundTracker
import com.vtosters.lite.auth.VKAccountManager

/**
 * The app's process start: sets up the singletons that every screen reads.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // This must come first, because VKAccountManager reads its preferences through this
        // context.
        AppContextHolder.context = this
        AuthBridge.account = VKAccountManager
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .experiment().setNativeCodeDisabled(true).build())
        PlaybackMetrics.start(this)
        registerActivityLifecycleCallbacks(AppForegroundTracker.reset())
    }
}
