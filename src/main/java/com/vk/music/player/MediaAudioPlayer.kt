/*
 * Plays a track list through one MediaPlayer at a time. open releases the old player, updates the
 * shared PlayerState, tells listeners and prepares the new track asynchronously; start runs once
 * preparation ends if the state still says playing. All getters read PlayerState, and every change
 * reaches listeners through notify over a copy-on-write set. original keeps the unshuffled order
 * so shuffle can be undone, and additions and removals change it too. A one-second ticker on the
 * main looper reports progress and, while background tracking is on, counts background time until
 * a restricted account's limit stops it.
 */
package com.vk.music.player

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.shared.metrics.PlaybackMetrics
import app.shared.metrics.TrackMetrics
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.PlayerState
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The service's player: plays the track list through [MediaPlayer] on the main thread, counts the time played in
 * the background and pauses a restricted account when its background limit is reached.
 */
class MediaAudioPlayer(private val context: Context) : AudioPlayer {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<AudioPlayerListener>()
    private val state = PlayerState()
    /**
     * Holds the list in its given order; setShuffleState rebuilds trackList from it.
     */
    private var original: List<MusicTrack> = emptyList()
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True only between onPrepared and releaseMediaPlayer; starting, seeking and speed changes
     * wait for it.
     */
    private var prepared = false
    private var metrics: TrackMetrics? = null
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending tick.
     */
    private val ticker = object : Runnable {
        override fun run() = tick()
    }

    /**
     * The copy-on-write set lets a listener add or remove listeners while it is being notified.
     */
    private fun notify(event: AudioPlayerListener.() -> Unit) = listeners.forEach { it.event() }

    override fun getPlayState() = state.playState
    override fun getBufferingPercent() = state.bufferingPercent
    override fun getCurrentTrack() = state.currentTrack
    override fun getCurrentIndex() = state.currentIndex
    override fun getPosition() = state.position
    override fun getTimePlayedInBackground() = state.timePlayedInBackground
    override fun getTrackList() = state.trackList
    override fun hasTracks() = state.trackList.isNotEmpty()
    override fun hasCurrentTrack() = state.currentTrack != null
    override fun getStateSnapshot() = state.copy()
    override fun getLoopMode() = state.loopMode
    override fun isShuffleEnabled() = state.isShuffleEnabled
    override fun getSpeed() = state.speed
    override fun getVolume() = state.volume
    override fun getPlayerMode() = state.playerMode
    override fun getPlayingContext() = state.playingContext
    override fun getAdvertisementInfo() = state.advertisementInfo
    override fun isTrackingBackground() = state.isTrackingBackground

    override fun setBackgroundTimePlayed(ms: Long) {
        state.timePlayedInBackground = ms
    }

    override fun setTrackingBackground(trackingBackground: Boolean) {
        state.isTrackingBackground = trackingBackground
    }

    override fun setPlayingContext(context: MusicPlaybackLaunchContext) {
        state.playingContext = context
    }

    override fun setPlayerMode(playerMode: PlayerMode) {
        // Setting the same mode again notifies nobody.
        if (state.playerMode == playerMode) return
        state.playerMode = playerMode
        notify { onPlayerModeChanged(this@MediaAudioPlayer, playerMode) }
    }

    override fun setRepeatState(loopMode: LoopMode) {
        state.loopMode = loopMode
        notify { onRepeatStateChanged(this@MediaAudioPlayer, loopMode) }
    }

    override fun setShuffleState(shuffleState: Boolean) {
        state.isShuffleEnabled = shuffleState
        val current = state.currentTrack
        // Each call reshuffles from original, and turning shuffle off restores original's order.
        state.trackList = if (shuffleState) original.shuffled() else original
        // The current track keeps playing at its new place; for example, B in [A, B, C] shuffled
        // to [C, A, B] gets index 2. With no current track, indexOf gives -1.
        state.currentIndex = state.trackList.indexOf(current)
        notify { onShuffleStateChange(this@MediaAudioPlayer, shuffleState) }
        notify { onTrackListChanged(this@MediaAudioPlayer, state.trackList) }
    }

    override fun setSpeed(speed: Float) {
        state.speed = speed
        // Applied at once only to a prepared player on API 23 or higher; otherwise start applies
        // state.speed later.
        mediaPlayer?.takeIf { prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M }?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
        notify { onSpeedChanged(this@MediaAudioPlayer, speed) }
    }

    override fun setTrackList(tracks: List<MusicTrack>) {
        original = tracks
        state.trackList = if (state.isShuffleEnabled) tracks.shuffled() else tracks
        notify { onTrackListChanged(this@MediaAudioPlayer, state.trackList) }
        // The first track is prepared paused; an empty list opens nothing.
        if (tracks.isNotEmpty()) open(0, false)
    }

    override fun setCurrentTrack(track: MusicTrack, index: Int) {
        // Ignored unless the track at index equals the given one.
        if (state.trackList.getOrNull(index) != track) return
        open(index, true)
    }

    override fun updateTrack(track: MusicTrack, index: Int) {
        if (index !in state.trackList.indices) return
        changeList { it[index] = track }
        // Replacing the playing entry also updates currentTrack; the MediaPlayer keeps its old
        // source.
        if (index == state.currentIndex) state.currentTrack = track
    }

    override fun moveTrack(track: MusicTrack, index: Int, nextIndex: Int) {
        if (index !in state.trackList.indices || nextIndex !in state.trackList.indices) return
        // Removes and then inserts; for example, moving index 0 to 2 in [A, B, C, D] gives [B, C,
        // A, D].
        changeList { it.add(nextIndex, it.removeAt(index)) }
        // indexOf finds the first equal track, so the current index follows the reordered list.
        state.currentIndex = state.trackList.indexOf(state.currentTrack)
    }

    override fun removeFromTrackList(track: MusicTrack, index: Int) {
        if (state.trackList.getOrNull(index) != track) return
        val wasCurrent = index == state.currentIndex
        changeList { it.removeAt(index) }
        // minus drops only the first equal track from original.
        original = original - track
        when {
            state.trackList.isEmpty() -> stop()
            // Removing the playing track opens the one now at its index, or the last one if it was
            // at the end, keeping play or pause; for example, removing C from [A, B, C] opens B.
            wasCurrent -> open(index.coerceAtMost(state.trackList.size - 1), state.playState.isPlaying())
            else -> state.currentIndex = state.trackList.indexOf(state.currentTrack)
        }
    }

    override fun addToCurrentTrackList(tracks: List<MusicTrack>) {
        original = original + tracks
        changeList { it.addAll(tracks) }
    }

    override fun addToTrackListAsNext(tracks: List<MusicTrack>) {
        original = original + tracks
        // Inserts right after the current track, or at the start when currentIndex is -1; the
        // current index is unchanged.
        changeList { it.addAll(state.currentIndex + 1, tracks) }
    }

    private fun changeList(change: (MutableList<MusicTrack>) -> Unit) {
        // A new list is built each time, so lists already handed to listeners stay as they were.
        state.trackList = state.trackList.toMutableList().also(change)
        notify { onTrackListChanged(this@MediaAudioPlayer, state.trackList) }
    }

    override fun play() {
        val player = mediaPlayer
        when {
            // With no player, the current track is reopened, and index -1 becomes 0. While the
            // player is preparing, only the state is set, so onPrepared starts playback.
            player == null -> if (hasTracks()) open(state.currentIndex.coerceAtLeast(0), true)
            prepared -> start(player)
            else -> state.playState = PlayState.PLAYING
        }
    }

    override fun pause() {
        // Does nothing without a current track; removing the ticker also stops background time
        // from counting.
        val track = state.currentTrack ?: return
        if (prepared && mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
        metrics?.onPlaying(false)
        state.playState = PlayState.PAUSED
        handler.removeCallbacks(ticker)
        notify { onTrackPause(this@MediaAudioPlayer, state.currentIndex, track) }
    }

    override fun forcePause(reason: PauseReason, callback: Runnable) {
        pause()
        // The reason is unused; callback runs synchronously after the pause.
        callback.run()
    }

    override fun stop() {
        // currentTrack and currentIndex stay set, so play reopens the same track.
        releaseMediaPlayer()
        state.playState = PlayState.STOPPED
        state.position = 0f
        notify { onPlayerStopped(this@MediaAudioPlayer) }
    }

    override fun playNext() {
        val next = state.currentIndex + 1
        when {
            // Past the end, only LIST loop mode wraps to the first track; otherwise nothing
            // happens.
            next < state.trackList.size -> open(next, true)
            state.loopMode == LoopMode.LIST && hasTracks() -> open(0, true)
        }
    }

    override fun playPrevious() {
        if (state.currentIndex > 0) open(state.currentIndex - 1, true)
        else if (state.loopMode == LoopMode.LIST && hasTracks()) open(state.trackList.size - 1, true)
    }

    override fun playNextMs(seturnMs: Long) = seekBy(seturnMs)

    override fun playPreviousMs(retreatMs: Long) = seekBy(-retreatMs)

    private fun seekBy(ms: Long) {
        val player = mediaPlayer?.takeIf { prepared } ?: return
        // The target is clamped to the track; for example, going 10000 ms back from 5000 ms seeks
        // to 0. state.position waits for the next tick.
        seek(player, (player.currentPosition + ms).toInt().coerceIn(0, player.duration))
    }

    override fun seekTo(pos: Float) {
        val player = mediaPlayer?.takeIf { prepared } ?: return
        // pos is a fraction; for example, 0.25 of a 200000 ms track seeks to 50000 ms.
        seek(player, (player.duration * pos).toInt())
        state.position = pos
    }

    private fun seek(player: MediaPlayer, ms: Int) {
        metrics?.onSeek(ms.toLong())
        player.seekTo(ms)
    }

    override fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
    }

    override fun release() {
        releaseMediaPlayer()
        // The state stays as it is; only the player and the listeners are dropped.
        listeners.clear()
    }

    private fun open(index: Int, playWhenReady: Boolean) {
        // index must be inside trackList, or this throws before anything is released.
        val track = state.trackList[index]
        releaseMediaPlayer()
        state.currentIndex = index
        state.currentTrack = track
        state.position = 0f
        // The state and onTrackChange come before preparation, so listeners see the new track at
        // once.
        state.playState = if (playWhenReady) PlayState.PLAYING else PlayState.PAUSED
        notify { onTrackChange(this@MediaAudioPlayer, index, track, playWhenReady) }
        val player = MediaPlayer()
        mediaPlayer = player
        // Metrics identify the track as ownerId_id.
        metrics = PlaybackMetrics.track(context, "${track.ownerId}_${track.id}", track.url, player)
        player.setOnPreparedListener {
            prepared = true
            metrics?.onPrepared()
            // A pause during preparation sets PAUSED, so playback does not start here.
            if (state.playState.isPlaying()) start(it)
        }
        // The listener captures this track, so onComplete reports the track that ended.
        player.setOnCompletionListener { onComplete(track) }
        player.setOnErrorListener { _, what, extra ->
            metrics?.onError(what)
            notify { onError(this@MediaAudioPlayer, IllegalStateException("MediaPlayer error $what/$extra on ${track.url}")) }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        try {
            player.setDataSource(context, Uri.parse(track.url))
            player.prepareAsync()
        } catch (e: Exception) {
            notify { onError(this@MediaAudioPlayer, e) }
        }
    }

    private fun start(player: MediaPlayer) {
        val track = state.currentTrack ?: return
        // A new MediaPlayer plays at normal speed, so the stored speed is set on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) player.playbackParams = PlaybackParams().setSpeed(state.speed)
        player.start()
        metrics?.onPlaying(true)
        state.playState = PlayState.PLAYING
        // Removing before posting keeps a single tick pending when start runs twice.
        handler.removeCallbacks(ticker)
        handler.postDelayed(ticker, TICK_MS)
        notify { onTrackPlay(this@MediaAudioPlayer, state.currentIndex, track) }
    }

    private fun onComplete(track: MusicTrack) {
        handler.removeCallbacks(ticker)
        notify { onTrackComplete(this@MediaAudioPlayer, state.currentIndex, track) }
        when {
            // TRACK mode reopens the same index. With tracks left, or in LIST mode, playNext moves
            // on or wraps. Any other case pauses and reports the list complete.
            state.loopMode == LoopMode.TRACK -> open(state.currentIndex, true)
            state.currentIndex + 1 < state.trackList.size || state.loopMode == LoopMode.LIST -> playNext()
            else -> {
                state.playState = PlayState.PAUSED
                notify { onTrackListComplete(this@MediaAudioPlayer) }
            }
        }
    }

    private fun tick() {
        val player = mediaPlayer ?: return
        val track = state.currentTrack ?: return
        // Position is a fraction of the duration; a duration of 0 or less leaves the last position
        // in place.
        if (player.duration > 0) state.position = player.currentPosition.toFloat() / player.duration
        notify { onTrackPlayProgressChanged(this@MediaAudioPlayer, state.currentIndex, track, state.position) }
        if (state.isTrackingBackground) {
            // Each tick counts TICK_MS, not the exact time elapsed.
            state.timePlayedInBackground += TICK_MS
            notify { onBackgroundTimePlayedMs(this@MediaAudioPlayer, state.timePlayedInBackground) }
            val settings = AuthBridge.get().getUserSettings()
            // For example, a limit of 30 minutes is 1800000 ms, reached after 1800 ticks with
            // tracking on.
            val limitMs = settings.getBackgroundListenLimitMinutes() * 60_000L
            if (settings.isMusicRestricted() && state.timePlayedInBackground >= limitMs) {
                notify { onBackgroundTimeOver(this@MediaAudioPlayer) }
                // Not reposting stops the ticking until start posts it again.
                return
            }
        }
        handler.postDelayed(ticker, TICK_MS)
    }

    private fun releaseMediaPlayer() {
        // Cancels ticking and metrics before releasing; prepared is reset so later calls wait for
        // the next preparation.
        handler.removeCallbacks(ticker)
        metrics?.stop()
        metrics = null
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
    }

    private companion object {
        /**
         * Serves as both the tick period and the amount added to background time per tick.
         */
        const val TICK_MS = 1000L
    }
}
