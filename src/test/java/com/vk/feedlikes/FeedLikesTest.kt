/*
 * Checks the liked-content screen: a strip of liked photos, post texts, a full progress bar, a
 * photo viewer dialog, and navigation to the full photo list. The test launches a single
 * FeedLikesFragment tab and settles requests after each action. It finds views by id or by
 * flattening the hierarchy, and follows the flow from strip to viewer to "show all".
 */
package com.vk.feedlikes

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.documents.ScreenTestBase
import com.vk.feedlikes.fragments.FavePhotoListFragment
import com.vk.feedlikes.fragments.FeedLikesFragment
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedLikesTest : ScreenTestBase() {

    @Before
    fun setUp() {
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.feed_likes_title, FeedLikesFragment::class.java))
    }

    /**
     * Includes hidden views, which is why the progress check below filters on isShown.
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    @Test
    fun likedPhotosStripOpensViewerAndShowAll() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val root = activity.window.decorView
        val strip = root.findViewById<RecyclerView>(R.id.photos_like_recycler_view)
        assertEquals(1, strip.adapter!!.itemCount)
        assertTrue(root.all().filterIsInstance<TextView>().map { it.text.toString() }.containsAll(listOf("Club news", "Sunset")))
        // The first visible ProgressBar is expected to be full at 100.
        assertEquals(100, root.all().filterIsInstance<ProgressBar>().first { it.isShown }.progress)

        strip.all().filterIsInstance<VKImageView>().single().performClick()
        settle()
        // Clicking the single strip image should open a viewer dialog showing exactly one image;
        // it is dismissed so it does not cover the next click.
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        assertEquals(1, viewer.window!!.decorView.all().filterIsInstance<VKImageView>().size)
        viewer.dismiss()

        root.findViewById<View>(R.id.photo_likes_show_all).performClick()
        settle()
        // "Show all" should replace the current fragment with FavePhotoListFragment, whose grid is
        // then the last RecyclerView in the window.
        assertTrue(activity.navigationController.getCurrentFragment() is FavePhotoListFragment)
        val grid = activity.window.decorView.all().filterIsInstance<RecyclerView>().last()
        assertEquals(1, grid.adapter!!.itemCount)
    }
}
