/*
 * Checks that SubscribeHelper.subscribe and unsubscribe change both the local friend or community
 * state and the JSON held in server.data. Every call goes through run, which hands the helper a
 * callback that stores the Int it reports, waits until the returned Disposable is disposed, then
 * drains the main looper so anything posted there lands before the assertions. The main-thread
 * scheduler is swapped for trampoline before each test and reset after, so work aimed at the main
 * thread runs at once on the calling thread. Positive ids are users; the id -10 is checked through
 * Groups.getMembership(10).
 */
package com.vk.common.subscribe

import com.vk.api.base.ApiServerTestBase
import com.vtosters.lite.data.Friends
import com.vtosters.lite.data.Groups
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class SubscribeHelperTest : ApiServerTestBase() {

    @Before
    fun mainThreadNow() = RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }

    @After
    fun resetMainThread() = RxAndroidPlugins.reset()

    /**
     * The yield loop has no limit, so run returns only once the helper disposes its subscription;
     * result stays 0 if the callback never fires.
     */
    private fun run(block: ((Int) -> Unit) -> io.reactivex.disposables.Disposable): Int {
        var result = 0
        val subscription = block { result = it }
        while (!subscription.isDisposed) Thread.yield()
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun friendRequestAcceptedSentAndWithdrawn() {
        // Seeding a pending request from user 7 is what makes subscribe(7) end in status 3, while
        // user 5, with no request, ends in status 1.
        server.data.getJSONArray("friend_requests").put(org.json.JSONObject().put("user_id", 7))
        assertEquals(7, run { SubscribeHelper.subscribe(7, it) })
        assertEquals(3, Friends.getStatus(7))

        assertEquals(5, run { SubscribeHelper.subscribe(5, it) })
        assertEquals(1, Friends.getStatus(5))
        assertEquals(5, run { SubscribeHelper.unsubscribe(5, it) })
        assertEquals(0, Friends.getStatus(5))
        assertEquals(0, server.data.getJSONArray("sent_friend_requests").length())

        // Unsubscribing 3 removes it from user 1's list in server.data; 7 is present only because
        // the earlier subscribe accepted its request, giving [2,4,7].
        assertEquals(3, run { SubscribeHelper.unsubscribe(3, it) })
        assertEquals("[2,4,7]", server.data.getJSONObject("friends").getJSONArray("1").toString())
    }

    @Test
    fun communityJoinedAndLeft() {
        run { SubscribeHelper.subscribe(-10, it) }
        assertEquals(1, Groups.getMembership(10))
        assertEquals(3, server.data.getJSONArray("groups").getJSONObject(0).getJSONArray("members").length())

        run { SubscribeHelper.unsubscribe(-10, it) }
        assertEquals(0, Groups.getMembership(10))
        assertEquals(2, server.data.getJSONArray("groups").getJSONObject(0).getJSONArray("members").length())
    }
}
