/*
 * Tests the music player client against an AudioService that Robolectric creates and binds
 * in-process, with a MediaAudioPlayer inside the service and media info registered for
 * ShadowMediaPlayer. Each test builds a player with a recording listener, drives it through the
 * client and advances the main looper. It then checks the recorded events, the state read back
 * through the client or the service, and the service's notifications. Restricted accounts are
 * signed in to cover the background time limit and the restriction push.
 */
package com.vk.audioipc

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.vk.audioipc.communication.AudioService
import com.vk.audioipc.communication.MusicPlayerConfiguration
import com.vk.audioipc.communication.y.AudioServiceHelper
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.listener.BaseAudioPlayerListener
import com.vk.bridges.Account
import com.vk.bridges.MusicAccountSettings
import com.vtosters.lite.auth.VKAccountManager
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.player.LoopMode
import com.vk.music.player.MediaAudioPlayer
import com.vk.music.player.PlayState
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The player client that Music.Components builds, bound to the AudioService that Robolectric builds.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerIpcTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Field initializers run in order, so the service configuration is set before the service is
     * created on the next line, and servicePlayer is the player the service reports from.
     */
    private val servicePlayer = MediaAudioPlayer(app).also { AudioServiceHelper.configuration = MusicPlayerConfiguration(it) }
    private val service = Robolectric.buildService(AudioService::class.java).create()
    private val events = mutableListOf<String>()
    private val tracks = (1..3).map { i ->
        val file = File(app.filesDir, "track$i.mp3").apply { writeText("audio $i") }
        val uri = Uri.fromFile(file)
        // Media info is registered for both the URI and the file path, so the shadow knows a
        // 600000 ms duration whichever form reaches the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(600_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(600_000, 0))
        MusicTrack(i, 100, "Track $i", "Artist", uri.toString(), 600)
    }

    init {
        // The service's binder is registered for its component, so a bindService call for
        // AudioService connects to this instance.
        val binder = service.get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), binder)
    }

    @After
    fun tearDown() {
        // Undoes setup that other tests share: the bound connections, the service, the push
        // feature turned on by one test, and the crash handler saved above.
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(ComponentName(app, AudioService::class.java)) }
        service.destroy()
        FeatureManager.update(Features.Type.FEATURE_MUS_PUSH_RES_COUNT.key, false, null)
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
    }

    private fun restrict(limitMinutes: Int) {
        // limitMinutes sets the background playback limit; with restrict(1), playback pauses after
        // 60 seconds in the background.
        VKAccountManager.signIn(Account(5, "Dina Vale", null, true, null), "token5", MusicAccountSettings(limitMinutes, true, false))
    }

    /**
     * Advances the main looper clock by millis and runs whatever falls due; with 0, only tasks
     * already due run.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Each call registers a fresh listener that appends play, pause and background-over events to
     * events.
     */
    private fun player(): AudioPlayer = Music.Components.getPlayer().also { player ->
        player.addListener(object : BaseAudioPlayerListener() {
            override fun onTrackPlay(player: AudioPlayer, position: Int, track: MusicTrack) {
                events += "play ${track.title}"
            }

            override fun onTrackPause(player: AudioPlayer, position: Int, track: MusicTrack) {
                events += "pause ${track.title}"
            }

            override fun onBackgroundTimeOver(player: AudioPlayer) {
                events += "background over"
            }
        })
    }

    @Test
    fun playsTrackListThroughTheService() {
        val player = player()
        player.setTrackList(tracks)
        player.play()
        idle()
        player.playNext()
        idle()
        player.seekTo(0.5f)
        // After moving on to Track 2 and seeking to its middle, playPrevious goes back to Track 1
        // rather than restarting Track 2, as the third event shows.
        player.playPrevious()
        idle()
        player.setRepeatState(LoopMode.LIST)
        // Starting from tracks 1, 2, 3, moving Track 1 from 0 to 2 gives 2, 3, 1, and removing
        // Track 2 leaves 3, 1, as asserted below.
        player.moveTrack(tracks[0], 0, 2)
        player.removeFromTrackList(tracks[1], 0)
        idle()
        assertEquals(listOf("play Track 1", "play Track 2", "play Track 1"), events)
        assertEquals(listOf(tracks[2], tracks[0]), player.getTrackList())
        assertEquals(tracks[0], player.getCurrentTrack())
        assertEquals(LoopMode.LIST, player.getLoopMode())

        player.setShuffleState(true)
        idle()
        assertTrue(player.isShuffleEnabled())
        // The service's own player reports the same current track as the client.
        assertEquals(tracks[0], servicePlayer.getCurrentTrack())

        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Track 1", notification.extras.getString("android.title"))

        // Dropping the connection makes the client report IDLE, yet a later pause still leads to
        // PAUSED and a pause event.
        shadowOf(app).boundServiceConnections.single().onServiceDisconnected(ComponentName(app, AudioService::class.java))
        assertEquals(PlayState.IDLE, player.getPlayState())
        player.pause()
        idle()
        assertEquals(PlayState.PAUSED, player.getPlayState())
        assertEquals("pause Track 1", events.last())
    }

    @Test
    fun stopsBackgroundPlaybackAfterTheLimitOfARestrictedAccount() {
        restrict(1)
        val player = player()
        player.setTrackList(tracks)
        player.play()
        idle()
        player.setTrackingBackground(true)
        // After 30 of the 60 allowed seconds, the notification subtext reads 0:30.
        idle(30_000)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("0:30", notification.extras.getCharSequence("android.subText").toString())
        // At 60 seconds the limit is reached: the listener gets background over, then the track
        // pauses.
        idle(30_000)
        assertEquals(PlayState.PAUSED, player.getPlayState())
        assertEquals(listOf("play Track 1", "background over", "pause Track 1"), events.takeLast(3))
    }

    @Test
    fun showsRestrictionPushAfterRestrictedPlays() {
        restrict(30)
        // The push count is set to 2: the first restricted play posts no push, and the second
        // does.
        FeatureManager.update(Features.Type.FEATURE_MUS_PUSH_RES_COUNT.key, true, "2")
        val player = player()
        player.setTrackList(tracks)
        player.play()
        idle()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertNull(notifications.getNotification(MUSIC_PUSH_ID))
        player.playNext()
        idle()
        assertEquals("Listen without limits", notifications.getNotification(MUSIC_PUSH_ID).extras.getString("android.title"))
    }

    private companion object {
        const val MUSIC_PUSH_ID = 1002
    }
}
