/*
 * Reports one MediaPlayer playback to a metrics session. The constructor opens the session and its
 * timer, hooks the player's buffering and info callbacks, and marks the start as buffering. The
 * session pulls progress through this object as its heartbeat data provider. The owner calls
 * onPrepared, onPlaying, onSeek, onError and stop as the player changes. Each of those first
 * copies duration and position into the session, so the session keeps the last known values once
 * the player is no longer prepared.
 */
package app.shared.metrics

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.velvinex.metrics.listeners.VigoHeartbeatDataProvider

/**
 * The metrics session of one track played by a [MediaPlayer]: the player's progress feeds the heartbeat, and its
 * buffering, play and pause, seeks, errors and stop are reported as the session's events.
 */
class TrackMetrics internal constructor(context: Context, trackId: String, url: String, private val player: MediaPlayer) :
    VigoHeartbeatDataProvider {

    private val session = PlaybackMetrics.newSession(context)
    /**
     * Starts the session at position 0, with this object as its data provider and a main-thread
     * handler, and starts its timer at once.
     */
    private val listener = session.start(trackId, url, 0, true, this, Handler(Looper.getMainLooper())).also { session.startTimer() }
    private var bufferedPercent = 0
    private var prepared = false

    init {
        player.setOnBufferingUpdateListener { _, percent -> bufferedPercent = percent }
        player.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> listener.onPlaybackStateChanged(Player.STATE_READY)
            }
            // Returning false tells the player this listener did not handle the info event.
            false
        }
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
    }

    override fun getBufferedPercentage() = bufferedPercent

    /**
     * Before onPrepared, or after an error or stop, the player is not asked; the session's last
     * stored values are given instead.
     */
    override fun getDuration() = if (prepared) player.duration.toLong() else session.duration

    override fun getCurrentPosition() = if (prepared) player.currentPosition.toLong() else session.position

    fun onPrepared() {
        prepared = true
        update()
        listener.onPlaybackStateChanged(Player.STATE_READY)
    }

    fun onPlaying(playing: Boolean) {
        update()
        listener.onIsPlayingChanged(playing)
    }

    fun onSeek(positionMs: Long) {
        update()
        // The old position is read before it is overwritten, so the seek is reported from the last
        // known place to positionMs.
        val fromMs = session.position
        session.position = positionMs
        session.delegate?.onSeek(positionMs.toFloat(), session.duration, fromMs)
    }

    fun onError(what: Int) {
        update()
        // Cleared after update, so the session keeps the player's values read just before the
        // error.
        prepared = false
        session.delegate?.onError(what, 0)
    }

    fun stop() {
        update()
        prepared = false
        session.stop()
    }

    private fun update() {
        session.duration = getDuration()
        session.position = getCurrentPosition()
    }
}
