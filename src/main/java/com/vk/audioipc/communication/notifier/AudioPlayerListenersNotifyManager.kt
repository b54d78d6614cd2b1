/*
 * Fans player events out to a set of AudioPlayerListener objects on behalf of one AudioPlayer.
 * Each notifyOn method wraps the matching listener callback in a lambda that has the listener as
 * its receiver. It fills in the stored player as the first argument and passes the lambda to the
 * inherited notifyListeners. That method works with the Handler and listener set given to the base
 * class to decide how each listener is called. Callers therefore never pass the player themselves,
 * and the methods here hold no state of their own.
 */
package com.vk.audioipc.communication.notifier

import android.os.Handler
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.ListenersNotifyManager
import com.vk.dto.music.MusicTrack
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayerMode

/**
 * The player is kept here only to be passed into callbacks. The handler and the listeners belong
 * to the base class.
 */
class AudioPlayerListenersNotifyManager(
    handler: Handler,
    private val player: AudioPlayer,
    listeners: Set<AudioPlayerListener>
) : ListenersNotifyManager<AudioPlayerListener>(handler, listeners) {

    // Volume
    fun notifyOnVolumeChanged(volume: Float) {
        notifyListeners { onVolumeChanged(player, volume) }
    }

    // Speed
    fun notifyOnSpeedChanged(speed: Float) {
        notifyListeners { onSpeedChanged(player, speed) }
    }

    // Progress
    fun notifyOnBackgroundTimePlayedMs(timePlayedInBackgroundMs: Long) {
        // The value stays in milliseconds here. NotificationAudioPlayerListenerImpl converts it to
        // remaining seconds itself.
        notifyListeners { onBackgroundTimePlayedMs(player, timePlayedInBackgroundMs) }
    }

    fun notifyOnTrackComplete(position: Int, track: MusicTrack) {
        notifyListeners { onTrackComplete(player, position, track) }
    }

    fun notifyOnBackgroundTimeOver() {
        notifyListeners { onBackgroundTimeOver(player) }
    }

    fun notifyOnPlaybackStarted() {
        notifyListeners { onPlaybackStarted(player) }
    }

    // Tracks
    fun notifyOnTrackPlay(position: Int, track: MusicTrack) {
        notifyListeners { onTrackPlay(player, position, track) }
    }

    fun notifyOnTrackPause(position: Int, track: MusicTrack) {
        notifyListeners { onTrackPause(player, position, track) }
    }

    fun notifyOnTrackChange(position: Int, track: MusicTrack, byUser: Boolean) {
        notifyListeners { onTrackChange(player, position, track, byUser) }
    }

    fun notifyOnTrackListChanged(trackList: List<MusicTrack>) {
        notifyListeners { onTrackListChanged(player, trackList) }
    }

    fun notifyOnShuffleStateChange(isShuffled: Boolean) {
        notifyListeners { onShuffleStateChange(player, isShuffled) }
    }

    fun notifyOnTrackListComplete() {
        notifyListeners { onTrackListComplete(player) }
    }

    fun notifyOnRepeatStateChanged(state: LoopMode) {
        notifyListeners { onRepeatStateChanged(player, state) }
    }

    fun notifyOnTrackBufferingProgressChanged(
        position: Int, track: MusicTrack, bufferingPosition: Float, startBufferingPosition: Float
    ) {
        // Both buffering values are passed through unchanged and in the order received.
        notifyListeners { onTrackBufferingProgressChanged(player, position, track, bufferingPosition, startBufferingPosition) }
    }

    fun notifyOnTrackPlayProgressChanged(position: Int, track: MusicTrack, playbackPosition: Float) {
        notifyListeners { onTrackPlayProgressChanged(player, position, track, playbackPosition) }
    }

    fun notifyOnPlayerStopped() {
        notifyListeners { onPlayerStopped(player) }
    }

    fun notifyOnLikeGet(uid: Int, positionMs: Long) {
        // The uid and positionMs values are forwarded as given, with no checks or conversion.
        notifyListeners { onLikeGet(player, uid, positionMs) }
    }

    // Player mode
    fun notifyOnPlayerModeChanged(mode: PlayerMode) {
        notifyListeners { onPlayerModeChanged(player, mode) }
    }

    fun notifyOnAdvertisementPlay(advertisementInfo: AdvertisementInfo) {
        notifyListeners { onAdvertisementPlay(player, advertisementInfo) }
    }

    fun notifyOnAdvertisementPlayProgressChanged(playProgress: Float, advertisementInfo: AdvertisementInfo) {
        // The arguments are swapped on the way through. The caller gives progress first, but the
        // callback receives the advertisement info first and the progress after it.
        notifyListeners { onAdvertisementPlayProgressChanged(player, advertisementInfo, playProgress) }
    }

    fun notifyOnAdvertisementPause(advertisementInfo: AdvertisementInfo) {
        notifyListeners { onAdvertisementPause(player, advertisementInfo) }
    }

    fun notifyOnAdvertisementComplete() {
        notifyListeners { onAdvertisementComplete(player) }
    }

    // Errors
    fun notifyOnError(th: Throwable) {
        // Errors take the same notifyListeners path as other events, with the Throwable handed
        // over unchanged.
        notifyListeners { onError(player, th) }
    }
}
