/*
 * Drives a playback session through the player listener the metrics library returns, and checks
 * which playback events reach the collector and how they are split across requests. A heartbeat
 * provider with fixed answers supplies position, duration and buffer level. Each request is split
 * with sectionsOf, and its event types are read from the third section with playbackEventTypes.
 */
package com.velvinex.metrics

import android.os.Handler
import android.os.Looper
import app.shared.metrics.PlaybackMetrics
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.velvinex.collector.MetricsCollector
import com.velvinex.metrics.content.ContentType
import com.velvinex.metrics.listeners.VigoHeartbeatDataProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VigoSessionTest {
    private val collector = MetricsCollector()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reports 100% buffered, a 180 000 ms duration and a 5 000 ms position. The buffering update
     * and the seek's start position reuse these values.
     */
    private val player = object : VigoHeartbeatDataProvider {
        override fun getBufferedPercentage() = 100
        override fun getDuration() = 180_000L
        override fun getCurrentPosition() = 5_000L
    }

    @After
    fun closeCollector() = collector.close()

    @Test
    fun playbackEventsReachTheCollector() {
        PlaybackMetrics.start(app, collector.baseUrl)
        val session = PlaybackMetrics.newSession(app)
        // The returned listener takes the player callbacks, and the main-looper Handler is passed
        // along with the provider.
        val listener = session.start("audio1", "https://cdn.example/a.mp3", 0, true, player, Handler(Looper.getMainLooper()))

        listener.onIsPlayingChanged(true)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        listener.onPlaybackStateChanged(Player.STATE_READY)
        session.delegate.onBufferingUpdate(player.bufferedPercentage, player.duration, player.currentPosition)
        // A seek from 5 000 ms to 60 000 ms. The bitrate report below passes the same 60 000.
        listener.onPositionDiscontinuity(position(5_000L), position(60_000L), Player.DISCONTINUITY_REASON_SEEK)
        listener.onIsPlayingChanged(false)
        listener.onIsPlayingChanged(true)
        session.reportBitrate(ContentType.AUDIO, false, 320_000, 0, player.duration, 60_000L)
        listener.onPlayerError(PlaybackException("network", RuntimeException(), PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        session.stop()

        // The size check keeps the test from passing on any other number of requests.
        val requests = collector.awaitRequests(6, 10_000L)
        assertEquals(6, requests.size)
        val events = requests.flatMap { request ->
            val sections = sectionsOf(request)
            // Every request has sections 2, 3 and 4 in that order, and the playback events are in
            // the third.
            assertEquals(listOf(2, 3, 4), sections.map { it.first })
            playbackEventTypes(sections[2].second)
        }
        // start | buffering start, end | heartbeat | info and seek, pause | resume, quality, error | stop
        assertEquals(listOf(1, 2, 3, 7, 7, 6, 4, 5, 8, 10, 9), events)
    }

    @Test
    fun onlyTheFirstErrorOfAPlaybackIsReported() {
        PlaybackMetrics.start(app, collector.baseUrl)
        val session = PlaybackMetrics.newSession(app)
        val listener = session.start("audio2", "https://cdn.example/b.mp3", 0, true, player, Handler(Looper.getMainLooper()))

        // Two errors in a row must give a single type 10 event, followed by a 9 on stop, each in
        // its own request.
        repeat(2) { listener.onPlayerError(PlaybackException("decoder", RuntimeException(), PlaybackException.ERROR_CODE_DECODING_FAILED)) }
        session.stop()

        val requests = collector.awaitRequests(2, 10_000L)
        assertEquals(listOf(10, 9), requests.flatMap { playbackEventTypes(sectionsOf(it)[2].second) })
    }

    /**
     * The -1 ad group and ad index place the position outside any ad. The same value serves as
     * both position and content position.
     */
    private fun position(positionMs: Long) = Player.PositionInfo(Any(), 0, MediaItem.EMPTY, Any(), 0, positionMs, positionMs, -1, -1)
}
