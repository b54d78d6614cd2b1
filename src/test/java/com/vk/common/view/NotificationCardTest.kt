/*
 * Drives ActionUserNotificationView inside a real MainActivity and checks that closing a card or
 * pressing its button ends in onHideCallback with the notification id, and that closing also
 * removes the entry from server.data. card signs in an account, builds the activity, binds the
 * JSON as a UserNotification and attaches the view to the content frame so clicks reach a view in
 * a live hierarchy. waitFor then spins, with a cap, until the hide callback has recorded an id and
 * drains the main looper. The last test expects the attestation request to throw IOException with
 * a fixed message.
 */
package com.vk.common.view

import com.vk.bridges.Account
import com.vtosters.lite.auth.VKAccountManager
import android.os.Looper
import android.view.View
import com.vk.api.base.ApiServerTestBase
import com.vk.common.VKSafetyNet
import com.vk.dto.common.data.UserNotification
import com.vtosters.lite.MainActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationCardTest : ApiServerTestBase() {

    @Before
    fun mainThreadNow() = RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }

    @After
    fun resetMainThread() = RxAndroidPlugins.reset()

    /**
     * hidden collects each id passed to onHideCallback; the caller keeps the list and asserts on
     * it after waitFor.
     */
    private fun card(json: JSONObject, hidden: MutableList<Int>): ActionUserNotificationView {
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ActionUserNotificationView(activity).apply {
            notification = UserNotification(json)
            onHideCallback = { hidden.add(it.id) }
            activity.findViewById<android.view.ViewGroup>(android.R.id.content).addView(this)
        }
    }

    private fun waitFor(hidden: List<Int>) {
        var spins = 0
        // The cap of 5,000,000 yields stops the spin when no hide ever arrives, so the following
        // assertion fails instead of the test hanging; the counter only advances while hidden is
        // still empty, because && short-circuits.
        while (hidden.isEmpty() && spins++ < 5_000_000) Thread.yield()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun closeHidesTheCardOnTheServer() {
        val hidden = ArrayList<Int>()
        // The card is built from the first seeded notification; the test expects its id to be 7
        // and the server list to be empty after the close.
        card(server.data.getJSONArray("user_notifications").getJSONObject(0), hidden).findViewById<View>(R.id.close).performClick()
        waitFor(hidden)
        assertEquals(listOf(7), hidden)
        assertEquals(0, server.data.getJSONArray("user_notifications").length())
    }

    @Test
    fun buttonOpensItsLinkThenHidesTheCard() {
        val json = JSONObject().put("id", 8).put("title", "Photo day")
            .put("button", JSONObject().put("title", "Open").put("action", JSONObject().put("url", "https://vk.com/@club-photo")))
        server.data.getJSONArray("user_notifications").put(json)
        val hidden = ArrayList<Int>()
        val view = card(json, hidden)
        // The button's title is expected in R.id.body, which is also the view clicked to run the
        // button's action.
        assertEquals("Open", view.findViewById<android.widget.TextView>(R.id.body).text.toString())
        view.findViewById<View>(R.id.body).performClick()
        // Moving the main looper 150 ms forward lets delayed main-thread work from the click run
        // before waiting for the hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        waitFor(hidden)
        assertEquals(listOf(8), hidden)
    }

    @Test
    fun safetyNetAttestationIsUnavailableWithoutPlayServices() {
        // assertThrows returns the thrown IOException, so its message can be compared directly.
        assertEquals("SafetyNet unavailable", assertThrows(IOException::class.java) { VKSafetyNet.requestAttestation() }.message)
    }
}
