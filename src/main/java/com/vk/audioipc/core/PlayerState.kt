/*
 * The player state shared between service and client, plus a lock wrapper for holding it across
 * threads. PlayerState is Serializable, so it can travel inside the event commands. Clients keep
 * one instance inside a ThreadSafeField and update it in place with set rather than replacing it.
 * The flags isTrackingBackground, isPrepared and isReleased are never overwritten by set or clear.
 */
package com.vk.audioipc.core

import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode
import java.io.Serializable

/**
 * Everything a client knows of the player; the service sends it with every event.
 */
data class PlayerState(
    var playState: PlayState = PlayState.IDLE,
    var trackList: List<MusicTrack> = emptyList(),
    var currentIndex: Int = -1,
    var currentTrack: MusicTrack? = null,
    var position: Float = 0f,
    var bufferingPercent: Float = 0f,
    var loopMode: LoopMode = LoopMode.NONE,
    var isShuffleEnabled: Boolean = false,
    var speed: Float = 1f,
    var volume: Float = 1f,
    var playerMode: PlayerMode = PlayerMode.AUDIO,
    var playingContext: MusicPlaybackLaunchContext? = null,
    var advertisementInfo: AdvertisementInfo? = null,
    var timePlayedInBackground: Long = 0,
    var isTrackingBackground: Boolean = false,
    var isPrepared: Boolean = false,
    var isReleased: Boolean = false
) : Serializable {

    /** Drops the playback state; the client's own flags stay. */
    fun clear() {
        // set does not copy the three flags passed to fresh. The call resets everything else to
        // defaults, e.g. currentIndex to -1, speed to 1 and trackList to empty.
        val fresh = PlayerState(isPrepared = isPrepared, isReleased = isReleased, isTrackingBackground = isTrackingBackground)
        set(fresh)
    }

    /** Takes the playback state that the service sent. */
    fun set(other: PlayerState) {
        playState = other.playState
        trackList = other.trackList
        currentIndex = other.currentIndex
        currentTrack = other.currentTrack
        position = other.position
        bufferingPercent = other.bufferingPercent
        loopMode = other.loopMode
        isShuffleEnabled = other.isShuffleEnabled
        speed = other.speed
        volume = other.volume
        playerMode = other.playerMode
        playingContext = other.playingContext
        advertisementInfo = other.advertisementInfo
        timePlayedInBackground = other.timePlayedInBackground
    }
}

/** A value read and written under its own lock. */
class ThreadSafeField<T>(@Volatile var value: T) {

    /**
     * Runs block while holding this field's monitor, with the field as receiver so block can use
     * value. value is also volatile, so reads outside the lock still see the latest reference.
     */
    fun <R> withLock(block: ThreadSafeField<T>.() -> R): R = synchronized(this) { block() }
}
