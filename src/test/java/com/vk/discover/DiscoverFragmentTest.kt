/*
 * Robolectric tests for the discover feed and the screens reached from it, each launched through
 * CatalogTestBase against a test server whose server.data records bans, hidden ads and group
 * members. A test opens a screen and waits for the expected texts. It then taps views or popup
 * menu rows and checks the current fragment from the navigation controller, the visible texts and
 * the server's data. Some requests finish on other threads, so waitFor polls repeatedly rather
 * than relying on a single idle.
 */
package com.vk.discover

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.articles.authorpage.ui.ArticleAuthorPageFragment
import com.vk.common.links.LinkProcessor
import com.vk.cameraui.CameraFragment
import com.vk.catalog2.core.CatalogTestBase
import com.vk.core.fragments.FragmentImpl
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.search.fragment.DiscoverSearchFragment
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DiscoverFragmentTest : CatalogTestBase() {

    /**
     * Storing an empty container under the default id keeps a feed saved by an earlier test from
     * being shown instead of a fresh load.
     */
    @Before
    fun forgetTheKeptFeed() = DiscoverDataProvider.save(DiscoverDataProvider.DiscoverId.createDefault(), DiscoverItemsContainer())

    private fun current() = controller.get().navigationController.getCurrentFragment()

    private fun posts() = texts(R.id.discover_post_text)

    /**
     * A view matches only if it is visible, is a TextView, and its text equals the given string.
     */
    private fun shown(text: String) = views(root()).any { it.isShown && it is TextView && it.text == text }

    /** Lets the requests on the app's IO threads finish and the list animate, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is 30 seconds in nanoseconds. If done is still false when it passes, the
        // final assertTrue fails the test.
        val end = System.nanoTime() + 30_000_000_000
        while (!done() && System.nanoTime() < end) {
            // Yielding gives background threads a turn before the main looper clock moves on.
            Thread.yield()
            // Each round moves the main looper clock 50 ms ahead, so delayed posts and animations
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            idle()
        }
        assertTrue(done())
    }

    private fun openFeed() {
        open(DiscoverFragment::class.java)
        waitFor { posts().isNotEmpty() }
    }

    private fun tapMenuItem(text: String) {
        // The 300 ms advance gives the popup time to appear before latestPopupWindow is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val list = shadowOf(controller.get().application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.actions)
        // Climbs from the matching text to the list's direct child, which is the item view, and
        // clicks that row rather than the text.
        views(list).first { it is TextView && it.text == text }.let { row -> generateSequence(row) { it.parent as? View }.first { it.parent === list } }.performClick()
        idle()
    }

    @Test
    fun feedPagesOpenInTheFullFeedAndComeBack() {
        openFeed()
        assertEquals("Discover post 1", posts().first())
        val list = (current() as DiscoverFragment).view!!.findViewById<com.vk.lists.RecyclerPaginatedView>(R.id.paginated_view).recyclerView
        // Scrolling to the last item and then a little past it triggers loading the next page. The
        // test waits for the list to grow to 14 items.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        list.scrollBy(0, 10)
        waitFor { list.adapter!!.itemCount == 14 }
        // Scrolling back to the top brings the first post into view again, so findViewById below
        // finds its text.
        list.scrollToPosition(0)
        idle()

        click(root().findViewById<View>(R.id.discover_post_text).parent as View)
        assertTrue(current() is DiscoverFeedFragment)
        assertTrue(shown("Discover post 1"))
        controller.get().onBackPressed()
        idle()
        assertTrue(current() is DiscoverFragment)
        // The count is still 14 after going back, so the loaded pages survive the round trip.
        assertEquals(14, list.adapter!!.itemCount)
    }

    @Test
    fun postMenuHidesTheAuthorAndCopiesTheLink() {
        openFeed()
        click(root().findViewById(R.id.discover_post_more))
        tapMenuItem("Copy link")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://vk.com/wall2_101", clipboard.primaryClip!!.getItemAt(0).text)

        click(root().findViewById(R.id.discover_post_more))
        tapMenuItem("Hide the author")
        waitFor { "Discover post 1" !in posts() }
        // 2 matches the wall owner in the copied link, so the hidden author is recorded as the
        // first entry in feed_bans.
        assertEquals(2, server.data.getJSONArray("feed_bans").getInt(0))
    }

    @Test
    fun friendsButtonOpensTheRecommendations() {
        openFeed()
        click(root().findViewById(R.id.search_friends))
        assertTrue(current() is FriendsRecommendationsFragment)
    }

    @Test
    fun promoBlockHides() {
        openFeed()
        // Picks the promoted row by its text, then reaches that row's own more button through the
        // text's parent.
        val adRow = views(root()).first { it.id == R.id.discover_post_text && (it as TextView).text == "Promoted" }
        click((adRow.parent as View).findViewById(R.id.discover_post_more))
        tapMenuItem("Hide the ad")
        waitFor { "Promoted" !in posts() }
        assertEquals("ad-1", server.data.getJSONArray("hidden_ads").getString(0))
    }

    @Test
    fun searchBarSearchesPostsAndItsCameraOpensTheCamera() {
        openFeed()
        click(root().findViewById(R.id.search_view))
        assertTrue(current() is DiscoverSearchFragment)
        // Results update after typing. The test polls until post 3 shows, then checks that post 2
        // was filtered out.
        root().findViewById<EditText>(R.id.search_query).setText("post 3")
        waitFor { shown("Discover post 3") }
        assertFalse(shown("Discover post 2"))

        controller.get().onBackPressed()
        idle()
        // The camera button is found by its content description among the search bar's
        // descendants.
        click(views(root().findViewById(R.id.search_view)).first { it.contentDescription == "Camera" })
        assertTrue(current() is CameraFragment)
    }

    @Test
    fun sectionTabsShowTheirFeeds() {
        open(ThemedFeedFragment::class.java)
        waitFor { shown("Discover post 1") }
        val tabs = views(root()).first { it is com.google.android.material.tabs.TabLayout } as com.google.android.material.tabs.TabLayout
        click(tabs.getTabAt(1)!!.view as View)
        waitFor { shown("Science news") }
        assertEquals(1, tabs.selectedTabPosition)
    }

    @Test
    fun anAuthorLinkOpensTheAuthorPageToSubscribeAndUnsubscribe() {
        // Opens a bare FragmentImpl only to get an activity. LinkProcessor then routes the author
        // link to the author page.
        LinkProcessor.openLink(open(FragmentImpl::class.java), "https://vk.com/@hiking")
        waitFor { current() is ArticleAuthorPageFragment }
        assertTrue(shown("You are not subscribed to the author"))
        click(root().findViewById(R.id.button))
        waitFor { shown("Subscribed") }
        val members = { server.data.getJSONArray("groups").getJSONObject(0).getJSONArray("members").toString() }
        // Subscribing appends the signed-in account id 1 after the existing members 2 and 3.
        assertEquals("[2,3,1]", members())

        val page = current() as ArticleAuthorPageFragment
        // The second toggle goes straight through the presenter with an empty callback. The test
        // waits on its subscribed flag and then checks that 1 was removed.
        page.presenter!!.toggleSubscription { }
        waitFor { !page.presenter!!.subscribed }
        assertEquals("[2,3]", members())
    }
}
