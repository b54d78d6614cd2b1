/*
 * Tests that the music service pauses a restricted account's playback once the app has been in the
 * background past its limit, and that bringing the app back resumes playback. The service is
 * created in-process and bound by hand. A MainActivity is moved through its lifecycle to put the
 * app in and out of the background, and the main looper clock is advanced past the one-minute
 * limit.
 */
package com.vk.audioipc

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.vk.audioipc.communication.AudioService
import com.vk.audioipc.communication.MusicPlayerConfiguration
import com.vk.audioipc.communication.y.AudioServiceHelper
import com.vk.bridges.Account
import com.vk.bridges.MusicAccountSettings
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.player.MediaAudioPlayer
import com.vk.music.player.PlayState
import com.vtosters.lite.MainActivity
import com.vtosters.lite.auth.VKAccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class MusicBackgroundStopperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service is created only inside the test, after the player configuration is set, and
     * tearDown destroys it.
     */
    private val service = Robolectric.buildService(AudioService::class.java)

    @After
    fun tearDown() {
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(ComponentName(app, AudioService::class.java)) }
        service.destroy()
    }

    @Test
    fun aRestrictedAccountsPlaybackPausesAtItsLimitInTheBackground() {
        AudioServiceHelper.configuration = MusicPlayerConfiguration(MediaAudioPlayer(app))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.create().get().onBind(Intent()))
        // A limit of 1 in MusicAccountSettings gives this account one minute of background
        // playback.
        VKAccountManager.signIn(Account(6, "Egor Lind", null, false, null), "token6", MusicAccountSettings(1, true, false))
        val file = File(app.filesDir, "song.mp3").apply { writeText("audio") }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(600_000, 0))
        // Media info is registered for both the path form and the URI form of the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val player = Music.Components.getPlayer()
        player.setTrackList(listOf(MusicTrack(1, 1, "Song", "Artist", Uri.fromFile(file).toString(), 600)))
        player.play()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()

        // Pausing and stopping the only activity puts the app in the background; 61 seconds is one
        // second past the 60-second limit.
        activity.pause().stop()
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals(PlayState.PAUSED, player.getPlayState())

        activity.restart().resume()
        looper.idle()
        // Returning to the foreground turns background tracking off, and playback resumes.
        assertFalse(player.isTrackingBackground())
        assertEquals(PlayState.PLAYING, player.getPlayState())
    }
}
