/*
 * Tests that taps on a PagerVideoPlayer's tap area toggle playback. The first tap calls onPlay and
 * hides the play icon, and the second calls onPause and shows it. Notifications 4 and 5 arrive
 * carrying the player's third constructor argument.
 */
package com.vk.attachpicker.widget

import android.net.Uri
import android.view.View
import b.h.g.l.NotificationCenter
import b.h.g.l.NotificationListener
import com.vtosters.lite.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PagerVideoPlayerTest {

    @Test
    fun tapPlaysThePageAndTapAgainPausesIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val calls = ArrayList<String>()
        val events = ArrayList<String>()
        // One listener is registered for both ids and records each event as "id:data".
        val listener = NotificationListener<Any?> { id, _, data -> events.add("$id:$data") }
        NotificationCenter.getInstance().register(4, listener)
        NotificationCenter.getInstance().register(5, listener)
        val player = PagerVideoPlayer(activity, Uri.parse("file:///sdcard/clip.mp4"), 3, object : PagerVideoPlayer.PlaybackCallback {
            override fun onPlay() {
                calls.add("play")
            }

            override fun onPause() {
                calls.add("pause")
            }
        })
        activity.setContentView(player)
        // The play icon and the tap area are picked by child position, 1 and 2.
        val playIcon = player.getChildAt(1)
        val tapArea = player.getChildAt(2)

        tapArea.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.INVISIBLE, playIcon.visibility)

        tapArea.performClick()
        assertEquals(View.VISIBLE, playIcon.visibility)
        assertEquals(listOf("play", "pause"), calls)
        assertEquals(listOf("4:3", "5:3"), events)
        // NotificationCenter is a shared instance, so the listener is removed before the test
        // ends.
        NotificationCenter.getInstance().unregister(listener)
    }
}
