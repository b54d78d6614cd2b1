/*
 * Runs DiscoverDataProvider against the API server data from ApiServerTestBase: paging, the
 * saved-feed cache, and category loading with preloading. Each test starts with the pending id set
 * cleared and the default id registered, and main-thread Rx work runs in place. The one() helper
 * waits for an Observable to finish with a single value and no errors. Server data is edited in
 * the middle of a test to tell whether a result came from the cache or from a new request.
 */
package com.vk.discover

import com.vk.api.base.ApiServerTestBase
import com.vk.dto.discover.DiscoverIntent
import com.vk.dto.discover.DiscoverItem
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverDataProviderTest : ApiServerTestBase() {

    private val id = DiscoverDataProvider.DiscoverId.createDefault()

    @Before
    fun mainThreadNow() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Clearing the shared set first keeps ids left by another test out of the
        // pendingIds.isEmpty() check.
        DiscoverDataProvider.pendingIds.clear()
        DiscoverDataProvider.registerId(id)
    }

    @After
    fun resetMainThread() = RxAndroidPlugins.reset()

    /**
     * await blocks until the source ends, so work the provider sends to other threads also
     * finishes before values() is read.
     */
    private fun <T> io.reactivex.Observable<T>.one(): T = test().await().assertNoErrors().values().single()

    @Test
    fun firstPageThenNextPageThenEnd() {
        val first = DiscoverDataProvider.reload(id, true).one()
        assertEquals(10, first.items.size)
        // A full first page carries "10" as its next cursor, and that value is passed unchanged to
        // loadMore.
        assertEquals("10", first.info.nextFrom)
        assertEquals(DiscoverItem.Template.CAROUSEL, first.items[2].template)
        assertEquals("ad-1", first.items[4].ads?.adData)
        val next = DiscoverDataProvider.loadMore(id, first.info.nextFrom).one()
        assertEquals(4, next.items.size)
        assertNull(next.info.nextFrom)
        assertEquals("People you may know", next.items.last().getTitle())
        assertTrue(DiscoverDataProvider.pendingIds.isEmpty())
    }

    @Test
    fun savedFeedComesBackWithoutTheServerUntilReloaded() {
        val loaded = DiscoverDataProvider.reload(id, true).one()
        loaded.info.pendingItem = loaded.items[3]
        DiscoverDataProvider.save(id, loaded)
        // Removing the first server item makes a fresh fetch visibly different from the saved
        // copy.
        server.data.getJSONArray("discover_items").remove(0)

        val returned = DiscoverDataProvider.reload(id, true).one()
        assertEquals(loaded.items, returned.items)
        assertEquals(3, returned.items.indexOf(returned.info.pendingItem))

        // Passing false skips the saved feed, so the first item is now the server's second post.
        val reloaded = DiscoverDataProvider.reload(id, false).one()
        assertEquals("Discover post 2", (reloaded.items[0].entry as com.vk.dto.newsfeed.entries.Post).text)
    }

    @Test
    fun staleOrOtherFeedIsLoadedAgain() {
        // loadedAt = 1 lies far in the past, so the saved container is expected to count as stale
        // and be fetched again, returning 10 items.
        val stale = DiscoverItemsContainer(arrayListOf(DiscoverItem(DiscoverItem.Template.FRIENDS, null)),
            DiscoverItemsContainer.Info(id = id.id, loadedAt = 1))
        DiscoverDataProvider.save(id, stale)
        assertEquals(10, DiscoverDataProvider.reload(id, true).one().items.size)
    }

    @Test
    fun sectionsLoadAndTheSelectedOneIsPreloaded() {
        val preloaded = java.util.concurrent.CountDownLatch(1)
        var preloadedItems = 0
        // The listener fires from the preload of the selected category, possibly off the test
        // thread, which is why a latch with a 5 s timeout waits for it.
        DiscoverDataProvider.loadListeners.add { preloadedItems = it.items.size; preloaded.countDown() }
        val categories = DiscoverDataProvider.loadCategories(DiscoverIntent.INITIAL, true).one()
        assertEquals(listOf("For you", "Science"), categories.categories.map { it.title })
        assertTrue(preloaded.await(5, java.util.concurrent.TimeUnit.SECONDS))
        assertEquals(10, preloadedItems)
        // Clears the listener so later tests in the class are not counted by it.
        DiscoverDataProvider.loadListeners.clear()

        // Builds the id for the second category ("Science") at index 1, then loads its feed
        // directly.
        val science = DiscoverDataProvider.categoryId(categories.categories[1], 1)
        val feed = DiscoverDataProvider.loadFeed(science).test().await().values().single()
        assertEquals(listOf("Science news"), feed.entries.map { it.text })
    }
}
