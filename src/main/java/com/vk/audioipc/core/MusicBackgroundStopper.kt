/*
 * Pauses playback once the app has spent too long in the background for a restricted user, and
 * resumes it on return. onBackground turns on the player's background tracking. The player's
 * onBackgroundTimeOver callback then pauses playback and records the stop time. onForeground turns
 * tracking off and uses the elapsed time to decide whether to resume and whether to show the
 * restriction. wasPlaying, stopTimeMillis and resumePending carry state between these calls.
 */
package com.vk.audioipc.core

import com.vk.audioipc.core.listener.BaseAudioPlayerListener
import com.vk.bridges.AuthBridge
import com.vk.music.player.PlayerMode
import com.vk.music.restriction.MusicRestrictionManager
import com.vk.music.restriction.model.MusicRestrictionModel
import com.vk.music.stats.MusicStatsTracker

class MusicBackgroundStopper(
    private val player: AudioPlayer,
    private val appStateProvider: AppStateProvider,
    private val statsTracker: MusicStatsTracker,
    private val restrictionModel: MusicRestrictionModel,
    private val restrictionManager: MusicRestrictionManager
) : BaseAudioPlayerListener() {

    private var wasPlaying = false
    private var resumePending = false
    private var stopTimeMillis: Long = 0

    init {
        // Registering in init means the instance gets onBackgroundTimeOver as soon as it is built.
        player.addListener(this)
    }

    private fun isAutoStopAllowed(): Boolean {
        val auth = AuthBridge.get().getUserSettings()
        val mode = player.getPlayerMode()
        // Auto-stop applies only to restricted users without a subscription, and never in podcast
        // mode.
        return auth.isMusicRestricted() && !auth.hasMusicSubscription() && mode != PlayerMode.PODCAST
    }

    override fun onBackgroundTimeOver(player: AudioPlayer) {
        onPlayStarted()
    }

    private fun onPlayStarted() {
        // A second timeout while wasPlaying is set is ignored, so stopTimeMillis keeps the first
        // stop time.
        if (wasPlaying) return
        // If nothing was playing, wasPlaying stays false and onForeground returns early without
        // resuming.
        wasPlaying = player.getPlayState().isPlaying()
        if (wasPlaying) {
            player.pause()
        }
        statsTracker.onBackgroundChanged(false)
        // Start of the window onBackground measures: returning within 10000 ms calls player.play(),
        // within 60000 ms also queues the restriction.
        stopTimeMillis = System.currentTimeMillis()
    }

    private fun applyRestriction() {
        if (!resumePending) return
        // If the restriction was shown before, there is no foreground activity, or the manager is
        // already showing, nothing happens and resumePending stays true.
        if (!restrictionModel.wasRestrictionShown() && appStateProvider.foregroundActivity() != null && !restrictionManager.isShowing()) {
            restrictionModel.setRestrictionShown()
            restrictionManager.show(player.getCurrentTrack())
            resumePending = false
        }
    }

    fun onBackground() {
        if (player.getPlayState().isStopped() || !isAutoStopAllowed()) {
            // Clearing wasPlaying here means a later onForeground neither resumes playback nor
            // queues the restriction.
            wasPlaying = false
        } else {
            statsTracker.onBackgroundChanged(true)
            player.setTrackingBackground(true)
        }
    }

    fun onForeground() {
        // Uses the same check as onBackground, so tracking is turned off only under the condition
        // that could have turned it on.
        if (isAutoStopAllowed()) {
            player.setTrackingBackground(false)
        }
        if (!wasPlaying) return
        // Example: 4000 ms since stopTimeMillis passes both checks; 30000 ms skips play() but still
        // sets resumePending; 70000 ms does neither.
        if (System.currentTimeMillis() - stopTimeMillis < 10000) {
            player.play()
        }
        if (System.currentTimeMillis() - stopTimeMillis < 60000) {
            resumePending = true
            applyRestriction()
        }
        // Reset on every return from the background, so each pause is answered at most once.
        wasPlaying = false
    }
}
