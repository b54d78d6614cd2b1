/*
 * Robolectric tests for PostsController actions on the discover feed, run against the test API
 * server. Main-thread work is routed to the trampoline scheduler, and a listener records every
 * notification for two ids as "id postId". Each action returns a Disposable that finish waits on;
 * the feed is then reloaded through firstPage to check that the change reached it.
 */
package com.vk.newsfeed.controllers

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import b.h.g.l.NotificationListener
import com.vk.api.base.ApiServerTestBase
import com.vk.discover.DiscoverDataProvider
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostsControllerTest : ApiServerTestBase() {

    private val events = ArrayList<String>()
    /**
     * Casts each entry to Post, so only post notifications are expected under these ids.
     */
    private val listener = NotificationListener<NewsEntry?> { id, _, entry -> events.add("$id ${(entry as Post).postId}") }
    private val feed = DiscoverDataProvider.DiscoverId.createDefault()

    @Before
    fun listen() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Both registrations are undone in stopListening, along with the scheduler reset, so
        // nothing carries over into other tests.
        NewsfeedController.notificationCenter().register(100, listener)
        NewsfeedController.notificationCenter().register(102, listener)
    }

    @After
    fun stopListening() {
        NewsfeedController.notificationCenter().unregister(listener)
        RxAndroidPlugins.reset()
    }

    private fun Disposable?.finish() {
        // Spins until the action's disposable reports disposed, then runs pending main looper
        // tasks so callbacks posted there have run; a null disposable skips the wait.
        while (this != null && !isDisposed) Thread.yield()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reloads the feed from the server on each call, so it reflects server-side changes made by
     * the actions.
     */
    private fun firstPage() = DiscoverDataProvider.reload(feed, false).test().await().values().single().items

    @Test
    fun faveHideAuthorAndHideAdChangeTheFeed() {
        val post = firstPage()[0].entry as Post
        PostsController.toggleFave(post).finish()
        assertTrue(post.isFaved)
        assertTrue((firstPage()[0].entry as Post).isFaved)

        PostsController.hideAuthor(post).finish()
        // Hiding the author is expected to notify under id 102 first and then under 100, both
        // times for post 101.
        assertEquals(listOf("102 101", "100 101"), events)
        assertTrue(firstPage().none { it.entry?.ownerId == post.ownerId })

        PostsController.hideAd(context, "ad-1").finish()
        // Hiding the ad removes every item carrying ads from the reloaded feed.
        assertTrue(firstPage().none { it.ads != null })
    }

    @Test
    fun copyLinkAndRepost() {
        val post = firstPage()[0].entry as Post
        PostsController.copyLink(context, post, "discover")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://vk.com/wall2_101", clipboard.primaryClip!!.getItemAt(0).text)

        PostsController.repost(context, post).finish()
        val posts = server.data.getJSONArray("posts")
        // The repost appears as the last server post, whose first copy_history entry is the
        // original post 101.
        assertEquals(101, posts.getJSONObject(posts.length() - 1).getJSONArray("copy_history").getJSONObject(0).getInt("id"))
    }
}
