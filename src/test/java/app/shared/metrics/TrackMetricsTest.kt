/*
 * Plays one track through MediaAudioPlayer on Robolectric's shadow media player, after
 * PlaybackMetrics.start has pointed the metrics at a MetricsCollector. The test then checks, in
 * order, the event types that six collector requests carry. Events come from the scheduled
 * underrun and error and from the seek, pause, resume and stop. The main looper is advanced by
 * hand so that the shadow player's timeline moves.
 */
package app.shared.metrics

import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import com.velvinex.collector.MetricsCollector
import com.velvinex.metrics.playbackEventTypes
import com.velvinex.metrics.sectionsOf
import com.vk.dto.music.MusicTrack
import com.vk.music.player.MediaAudioPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackMetricsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playbackOfATrackReachesTheCollector() = MetricsCollector().use { collector ->
        PlaybackMetrics.start(app, collector.baseUrl)
        val file = File(app.filesDir, "track.mp3").apply { writeText("audio") }
        val uri = Uri.fromFile(file)
        // A 600 s medium with no preparation delay. The underrun at 1 s lasts 0.5 s. The error is
        // set at 301 s, just past the 300 s that the seek to half reaches, so it fires during the
        // second 2 s of play.
        val media = ShadowMediaPlayer.MediaInfo(600_000, 0).apply {
            scheduleBufferUnderrunAtOffset(1_000, 500)
            scheduleErrorAtOffset(301_000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
        // The media is registered under both the uri and the file path, so it is found whichever
        // form the player gives to setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), media)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), media)
        val player = MediaAudioPlayer(app)

        // The track's uri points at the local file written above. Its contents do not matter
        // because the shadow player only looks up the registered media info.
        player.setTrackList(listOf(MusicTrack(1, 100, "Track", "Artist", uri.toString(), 600)))
        player.play()
        idle(2_000)
        player.seekTo(0.5f)
        player.pause()
        player.play()
        idle(2_000)
        player.stop()

        // Waits up to 10 s for six requests. Each request's event types are read from its third
        // section.
        val events = collector.awaitRequests(6, 10_000L).map { playbackEventTypes(sectionsOf(it)[2].second) }
        // buffering start, end | start | underrun start, end | seek, pause | resume, error | stop
        assertEquals(listOf(listOf(2, 3), listOf(1), listOf(2, 3), listOf(7, 6, 4), listOf(5, 10), listOf(9)), events)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
