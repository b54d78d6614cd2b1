package com.vk.audioipc

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.vk.audioipc.core.MusicBackgroundStopper
import com.vk.bridges.AuthBridge
import com.vk.bridges.AuthBridgeAccount
import com.vk.bridges.MusicAccountSettings
import com.vk.dto.music.MusicTrack
import com.vk.music.player.MediaAudioPlayer
import com.vk.music.player.PlayState
import com.vk.music.restriction.MusicRestrictionManager
import com.vk.music.restriction.model.MusicRestrictionModel
import com.vk.music.stats.MusicStatsTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class MusicBackgroundStopperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val account = AuthBridge.account
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val backgroundChanges = mutableListOf<Boolean>()
    private val player = MediaAudioPlayer(app)
    private val restrictionModel = MusicRestrictionModel()
    private val restrictionManager = MusicRestrictionManager { activity }
    private val stopper = MusicBackgroundStopper(player, { activity }, object : MusicStatsTracker {
        override fun onBackgroundChanged(inBackground: Boolean) {
            backgroundChanges += inBackground
        }
    }, restrictionModel, restrictionManager)

    @After
    fun tearDown() {
        AuthBridge.account = account
    }

    @Test
    fun pausesAtTheLimitAndResumesOnAQuickReturn() {
        AuthBridge.account = object : AuthBridgeAccount {
            override fun getUserId() = 1
            override fun getUserSettings() = MusicAccountSettings(1, true, false)
        }
        val file = File(app.filesDir, "song.mp3").apply { writeText("audio") }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(600_000, 0))
        player.setTrackList(listOf(MusicTrack(1, 1, "Song", "Artist", Uri.fromFile(file).toString(), 600)))
        player.play()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()

        stopper.onForeground()
        assertTrue(player.isTrackingBackground())
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(PlayState.PAUSED, player.getPlayState())

        looper.idleFor(Duration.ofSeconds(5))
        stopper.onBackground()
        looper.idle()
        assertFalse(player.isTrackingBackground())
        assertEquals(PlayState.PLAYING, player.getPlayState())
        assertEquals(listOf(true, false), backgroundChanges)
        assertTrue(restrictionModel.wasRestrictionShown())
        assertTrue(restrictionManager.isShowing())
    }
}
