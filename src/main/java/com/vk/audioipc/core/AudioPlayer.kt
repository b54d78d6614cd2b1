/*
 * Contracts shared by the player service and its clients: the AudioPlayer API, its listener, and
 * small interfaces for moving actions over IPC and for reaching app state. AudioPlayer's getters
 * mirror the fields of PlayerState, and getStateSnapshot returns them together. Most mutating
 * calls have a matching player command, which names tracks by id instead of passing MusicTrack
 * objects. Only syncWithService, unregister and release have bodies, all empty, so an
 * implementation without a service link may leave them alone.
 */
package com.vk.audioipc.core

import com.vk.audioipc.core.listener.BaseAudioPlayerListener
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.LoopMode
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode

/**
 * A music player: a track list, the current track and its playback. The service plays through one; the
 * app's screens drive it through the client.
 */
interface AudioPlayer {
    fun getPlayState(): PlayState
    fun getBufferingPercent(): Float
    fun getCurrentTrack(): MusicTrack?
    fun getCurrentIndex(): Int
    fun getPosition(): Float
    fun getTimePlayedInBackground(): Long
    fun setBackgroundTimePlayed(ms: Long)
    fun getTrackList(): List<MusicTrack>
    fun hasTracks(): Boolean
    fun hasCurrentTrack(): Boolean
    /**
     * Returns the state as one PlayerState, the same type the service sends with each event.
     */
    fun getStateSnapshot(): PlayerState
    fun getLoopMode(): LoopMode
    fun setRepeatState(loopMode: LoopMode)
    fun isShuffleEnabled(): Boolean
    fun setShuffleState(shuffleState: Boolean)
    fun getSpeed(): Float
    fun setSpeed(speed: Float)
    fun getVolume(): Float
    fun getPlayerMode(): PlayerMode
    fun setPlayerMode(playerMode: PlayerMode)
    fun getPlayingContext(): MusicPlaybackLaunchContext?
    fun setPlayingContext(context: MusicPlaybackLaunchContext)
    fun getAdvertisementInfo(): AdvertisementInfo?
    fun isTrackingBackground(): Boolean
    fun setTrackingBackground(trackingBackground: Boolean)
    fun play()
    fun pause()
    /**
     * Unlike pause, this takes a Runnable as well; ForcePauseCmd has a field only for the reason.
     */
    fun forcePause(reason: PauseReason, callback: Runnable)
    fun stop()
    fun playNext()
    fun playPrevious()
    fun playNextMs(seturnMs: Long)
    fun playPreviousMs(retreatMs: Long)
    fun seekTo(pos: Float)
    /**
     * Takes whole tracks, while SetTrackListCmd sends only their ids plus a PlayerMode.
     */
    fun setTrackList(tracks: List<MusicTrack>)
    fun setCurrentTrack(track: MusicTrack, index: Int)
    fun updateTrack(track: MusicTrack, index: Int)
    fun moveTrack(track: MusicTrack, index: Int, nextIndex: Int)
    fun removeFromTrackList(track: MusicTrack, index: Int)
    fun addToCurrentTrackList(tracks: List<MusicTrack>)
    fun addToTrackListAsNext(tracks: List<MusicTrack>)
    fun addListener(listener: AudioPlayerListener)
    fun removeListener(listener: AudioPlayerListener)
    fun syncWithService() {}
    fun unregister() {}
    fun release() {}
}

/** Told of each change of an [AudioPlayer]; every callback does nothing unless overridden. */
interface AudioPlayerListener {
    fun onPlaybackStarted(player: AudioPlayer) {}
    fun onVolumeChanged(player: AudioPlayer, volume: Float) {}
    fun onSpeedChanged(player: AudioPlayer, speed: Float) {}
    fun onBackgroundTimePlayedMs(player: AudioPlayer, playedMs: Long) {}
    fun onBackgroundTimeOver(player: AudioPlayer) {}
    fun onTrackComplete(player: AudioPlayer, position: Int, track: MusicTrack) {}
    fun onTrackPlay(player: AudioPlayer, position: Int, track: MusicTrack) {}
    fun onTrackPause(player: AudioPlayer, position: Int, track: MusicTrack) {}
    /**
     * ResponseClientActionProcessor passes false as this flag, through its notify manager, for
     * every CHANGE event.
     */
    fun onTrackChange(player: AudioPlayer, position: Int, track: MusicTrack, byUser: Boolean) {}
    fun onTrackListChanged(player: AudioPlayer, playlist: List<MusicTrack>) {}
    fun onShuffleStateChange(player: AudioPlayer, isShuffled: Boolean) {}
    fun onTrackListComplete(player: AudioPlayer) {}
    fun onRepeatStateChanged(player: AudioPlayer, state: LoopMode) {}
    fun onTrackBufferingProgressChanged(player: AudioPlayer, position: Int, track: MusicTrack, bufferingPosition: Float, startBufferingPosition: Float) {}
    fun onTrackPlayProgressChanged(player: AudioPlayer, position: Int, track: MusicTrack, playbackPosition: Float) {}
    fun onPlayerStopped(player: AudioPlayer) {}
    fun onLikeGet(player: AudioPlayer, uid: Int, positionMs: Long) {}
    fun onPlayerModeChanged(player: AudioPlayer, mode: PlayerMode) {}
    fun onAdvertisementPlay(player: AudioPlayer, advertisementInfo: AdvertisementInfo) {}
    fun onAdvertisementPlayProgressChanged(player: AudioPlayer, advertisementInfo: AdvertisementInfo, playProgress: Float) {}
    fun onAdvertisementPause(player: AudioPlayer, advertisementInfo: AdvertisementInfo) {}
    fun onAdvertisementComplete(player: AudioPlayer) {}
    fun onError(player: AudioPlayer, e: Throwable) {}
    fun onPlayerError(player: AudioPlayer, e: Throwable) {}
}

/** A player that hands its work to [wrappedPlayer]. */
interface AudioPlayerWrapper : AudioPlayer {
    /**
     * Exposes the inner player so callers can reach it past the wrapper.
     */
    val wrappedPlayer: AudioPlayer
}

/** Receives the actions that arrive over IPC. */
interface ActionHandler<T> {
    fun onNewAction(action: T)
}

/** Writes actions into message bundles and reads them back. */
interface SerializeManager<T> {
    /**
     * BaseActionSerializeManager implements this for ServiceAction, and ActionSender calls
     * serialize on every send. deserialize must undo serialize, since the bundle is the message's
     * only payload.
     */
    fun serialize(action: T): android.os.Bundle
    fun deserialize(bundle: android.os.Bundle): T
}

/** Sends the account settings to the service again. */
interface UpdateAccountSettingsDelegate {
    /**
     * The matching command, UpdateAccountSettingsCmd, names the client by package.
     */
    fun updateAccountSettings()
}

/** Turns a debug switch of the service on or off. */
interface LocalSettingChangeListener {
    /**
     * Matches LocalSettingChangeCmd, which also carries the sender's package name.
     */
    fun changeLocalSetting(setting: com.vk.music.player.LocalSetting, enabled: Boolean)
}

/** The activity in front, or null while the app is in the background. */
fun interface AppStateProvider {
    /**
     * A fun interface, so a lambda can stand in for it.
     */
    fun foregroundActivity(): android.app.Activity?
}
