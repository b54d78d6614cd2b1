/*
 * Keeps the player's foreground notification in step with playback by listening to an AudioPlayer
 * and turning its events into calls on ServiceNotificationManger. Most track, list and
 * advertisement events go through showNotificationIfNeeded, which builds a fresh notification
 * through the AudioServiceHelper factory unless the player is stopped. Pause, stop and loading
 * events go through updateNotification instead. Background play progress is turned into a
 * remaining-time string that is shown through AudioBridge. Events arrive only between register and
 * unregister.
 */
package com.vk.audioipc.communication.listeners

import android.app.Notification
import android.content.Context
import com.vk.audioipc.communication.ServiceNotificationManger
import com.vk.audioipc.communication.y.AudioServiceHelper
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.listener.BaseAudioPlayerListener
import com.vk.bridges.AudioBridge
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode
import java.util.Locale

internal class NotificationAudioPlayerListenerImpl(
    private val context: Context,
    private val player: AudioPlayer,
    private val notificationManager: ServiceNotificationManger
) : BaseAudioPlayerListener() {

    /**
     * The two flags turn repeated register or unregister calls into no-ops. Each call flips both
     * flags, so the listener can cycle through register, unregister and register again.
     */
    private var registered = false
    private var unregistered = false

    fun register() {
        if (registered) return

        player.addListener(this)
        registered = true
        unregistered = false
    }

    fun unregister() {
        if (unregistered) return

        player.removeListener(this)
        registered = false
        unregistered = true
    }

    override fun onTrackComplete(player: AudioPlayer, position: Int, track: MusicTrack) {
        showNotificationIfNeeded()
    }

    override fun onTrackChange(player: AudioPlayer, position: Int, track: MusicTrack, byUser: Boolean) {
        showNotificationIfNeeded()
    }

    override fun onTrackPause(player: AudioPlayer, position: Int, track: MusicTrack) {
        updateNotification(false)
    }

    override fun onPlayerStopped(player: AudioPlayer) {
        updateNotification(true)
    }

    override fun onTrackPlay(player: AudioPlayer, position: Int, track: MusicTrack) {
        showNotificationIfNeeded()
    }

    override fun onPlayerModeChanged(player: AudioPlayer, mode: PlayerMode) {
        // Only the LOADING mode reacts here, and it takes the remove path. Other mode changes
        // leave the notification as it is.
        if (mode == PlayerMode.LOADING) {
            updateNotification(true)
        }
    }

    override fun onAdvertisementPause(player: AudioPlayer, advertisementInfo: AdvertisementInfo) {
        showNotificationIfNeeded()
    }

    override fun onAdvertisementPlay(player: AudioPlayer, advertisementInfo: AdvertisementInfo) {
        showNotificationIfNeeded()
    }

    override fun onBackgroundTimePlayedMs(player: AudioPlayer, playedMs: Long) {
        val trackListenLimitSec =
            AuthBridge.get().getUserSettings().getBackgroundListenLimitMinutes() * 60
        // Remaining seconds: a 30-minute limit gives 1800, and 125000 ms played takes away 125,
        // leaving 1675, which formatTime shows as 27:55.
        val time = trackListenLimitSec - playedMs / 1000
        AudioBridge.get().showBackgroundTimeLeft(context, formatTime(time))
    }

    override fun onTrackListChanged(player: AudioPlayer, playlist: List<MusicTrack>) {
        showNotificationIfNeeded()
    }

    private fun showNotificationIfNeeded() {
        // A stopped player gets no new notification, even when a track, list or advertisement
        // event reaches this listener.
        if (player.getPlayState() != PlayState.STOPPED) {
            sendNotification { notificationManager.startForegroundNotification(it) }
        }
    }

    private fun updateNotification(remove: Boolean) {
        // With remove=true no notification is built. With remove=false the notification is rebuilt
        // from the current play state and passed along with the flag.
        if (remove) {
            notificationManager.stopForegroundNotification(remove)
        } else {
            sendNotification { notificationManager.stopForegroundNotification(remove, it) }
        }
    }

    private fun sendNotification(notify: (Notification) -> Unit) {
        // With no current track nothing is built and notify is never called.
        player.getCurrentTrack()?.let { track ->
            val isLive = player.getPlayerMode() != PlayerMode.ADVERTISEMENT
            val isPlaying = player.getPlayState().isPlaying()
            val mediaSession = AudioServiceHelper.getMediaSession()
            AudioServiceHelper.getNotificationFactory().createNotification(
                context,
                mediaSession,
                track,
                isLive,
                isPlaying,
                notify
            )
        }
    }

    // Formats a number of seconds as m:ss
    private fun formatTime(seconds: Long): String = String.format(
        Locale.getDefault(), "%d:%02d",
        seconds / 60,
        seconds % 60)
}
