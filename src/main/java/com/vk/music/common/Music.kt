/*
 * Holds the music player's process-wide singletons, each built lazily on first use. Components
 * creates the IPC player client with its restriction model, notification manager, clock and
 * background-limit callback. The first getPlayer call also creates the background stopper that
 * AppForegroundTracker reports to. Until getPlayer has run, backgroundStopper is null and those
 * reports are dropped.
 */
package com.vk.music.common

import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.MusicBackgroundStopper
import com.vk.audioipc.player.AudioPlayerIpcClient
import com.vk.bridges.AuthBridge
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import com.vk.music.model.ModernMusicTrackModel
import com.vk.music.notification.MusicNotificationManager
import com.vk.music.restriction.MusicRestrictionManager
import com.vk.music.restriction.model.MusicRestrictionModel
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.utils.ThrowableUtils
import com.vk.toggle.FeatureManager
import java.util.concurrent.Executors

/** Entry to the music player's parts. */
object Music {

    /**
     * A missing or non-integer value gives default; for example, "30" gives 30 and "abc" gives the
     * default.
     */
    fun getIntValue(option: FeatureManager.Feature, default: Int) = option.value?.toIntOrNull() ?: default

    object Utils {
        private val throwableUtils = ThrowableUtils()

        fun getThrowableUtils() = throwableUtils
    }

    object ThrowableUtilsProvider {
        /**
         * Returns the same instance as Utils.
         */
        fun get() = Utils.getThrowableUtils()
    }

    object ModernTrackModelProvider {
        private val model by lazy { ModernMusicTrackModel() }

        fun get() = model
    }

    /** Builds the player client that the screens use. */
    object Components {
        private val notificationManager by lazy { MusicNotificationManager() }
        private val restrictionModel by lazy { MusicRestrictionModel() }
        /**
         * Created on first access. A null versionName is passed as an empty string, and reaching
         * the background limit marks the shared track model.
         */
        private val client: AudioPlayer by lazy {
            val context = AppContextHolder.context
            AudioPlayerIpcClient(
                context,
                Executors.newSingleThreadExecutor(),
                AuthBridge,
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
                restrictionModel,
                notificationManager,
                { System.currentTimeMillis() },
                { ModernTrackModelProvider.get().onBackgroundLimit() }
            )
        }

        /** Pauses a restricted account's playback after its background limit; made with the player. */
        var backgroundStopper: MusicBackgroundStopper? = null
            private set

        fun getPlayer(): AudioPlayer {
            // The stopper is made only once and gets the same client and restriction model as the
            // player.
            if (backgroundStopper == null) {
                val stats = object : MusicStatsTracker {
                    override fun onBackgroundChanged(inBackground: Boolean) = L.d("music: in background $inBackground")
                }
                backgroundStopper = MusicBackgroundStopper(client, AppForegroundTracker, stats, restrictionModel, MusicRestrictionManager(AppForegroundTracker))
            }
            return client
        }

        /**
         * This is the same manager instance that the client received.
         */
        fun getRestrictionPushes() = notificationManager
    }
}
