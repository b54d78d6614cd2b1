/*
 * Opens each catalog screen (communities, community videos, music, stickers, video and shopping)
 * through CatalogTestBase and checks what it shows and what it sends to the base class's server.
 * Titles are read through texts() and views(). The server's JSON in server.data is edited before a
 * reload, or read back after an action, to see what the screen sent. Some tests swap RxJava's IO
 * or computation scheduler for a TestScheduler to decide when background work and delays run.
 */
package com.vk.catalog2.core

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import b.h.g.l.NotificationCenter
import com.vk.core.network.Network
import com.vk.core.network.NetworkConfig
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.vk.apiserver.filterObjects
import com.vk.apiserver.removeObjects
import com.vk.catalog2.core.holders.containers.CatalogAdapter
import com.vk.catalog2.core.holders.containers.SwitchCatalogLoadingState
import com.vk.catalog2.core.holders.music.MusicCatalogVh
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.vk.core.view.search.ModernSearchView
import com.vk.lists.RecyclerPaginatedView
import com.vk.music.fragment.MusicCatalogFragment
import com.vk.stickers.bus.StickersEventBus
import com.vk.navigation.NavigatorKeys
import com.vk.profile.catalog.CommunitiesCatalogFragment
import com.vk.profile.ui.video.CommunityVideoCatalogFragment
import com.vk.shoppingcenter.fragment.ShoppingCenterCatalogFragment
import com.vtosters.lite.fragments.stickers.StickersCatalogFragment
import com.vtosters.lite.fragments.video.VideoCatalogFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest : CatalogTestBase() {

    @Test
    fun communitiesShowPageOnAndReload() {
        open(CommunitiesCatalogFragment::class.java)
        assertEquals(
            listOf("Hiking club", "Chess lovers", "Night runners", "Film notes", "More", "Bakers"),
            texts(CatalogIds.title).filter { it != "Communities" }
        )
        // Renaming the first group on the server and then reloading must show the new name, so
        // reload fetches from the server again.
        server.data.getJSONArray("catalog_groups").getJSONObject(0).put("name", "Chess club")
        views(root()).filterIsInstance<RecyclerPaginatedView>().single().reload()
        idle()
        assertEquals("Chess club", texts(CatalogIds.title)[1])
    }

    @Test
    fun aCommunityIsJoinedFromItsRow() {
        open(CommunitiesCatalogFragment::class.java)
        // Exactly one icon_meta is shown across the whole list.
        assertEquals(1, views(root()).count { it.id == CatalogIds.icon_meta && it.isShown })
        var row = views(root()).single { it.id == CatalogIds.title && (it as TextView).text == "Chess lovers" }
        // Climbs from the title to the nearest ancestor holding a subscribe button, which is the
        // row.
        while (row.findViewById<View>(CatalogIds.subscribe_action) == null) row = row.parent as View
        click(row.findViewById(CatalogIds.subscribe_action))
        // Joining makes 1 the first member of that group on the server.
        assertEquals(1, server.data.getJSONArray("catalog_groups").getJSONObject(0).getJSONArray("members").getInt(0))
    }

    @Test
    fun theToolbarShowsTheSelectedFilterOrTheOwner() {
        open(CommunitiesCatalogFragment::class.java)
        assertEquals(listOf("All communities"), texts(R.id.title))
        assertEquals(true, views(root()).single { it.id == R.id.title_dropdown }.isShown)
        open(CommunityVideoCatalogFragment::class.java)
        assertEquals(listOf("Hiking club"), texts(R.id.title))
        // A community's own catalog shows its name and an avatar in place of the filter dropdown.
        assertEquals(true, views(root()).single { it.id == R.id.avatar_wrapper }.isShown)
    }

    @Test
    fun aFilterPickReplacesTheBlocksThroughTheServer() {
        open(CommunitiesCatalogFragment::class.java)
        click(views(root()).single { it.id == R.id.toolbar })
        idle()
        // The filter menu is a popup window, reached through the application's latest popup.
        val list = shadowOf(controller.get().application).latestPopupWindow.contentView.findViewById<RecyclerView>(com.vk.core.R.id.actions)
        // Position 1 is the Events filter; picking it replaces the blocks with ones from the
        // server.
        click(list.findViewHolderForAdapterPosition(1)!!.itemView)
        assertTrue("Summer fest" in texts(CatalogIds.title) && "Chess lovers" !in texts(CatalogIds.title))
        assertEquals(listOf("Events"), texts(R.id.title))
        click(views(root()).single { it.id == R.id.toolbar })
        val filters = shadowOf(controller.get().application).latestPopupWindow.contentView.findViewById<RecyclerView>(com.vk.core.R.id.actions)
        // When reopened, the menu marks only the chosen filter as checked.
        assertEquals(listOf(false, true), (0..1).map { (filters.findViewHolderForAdapterPosition(it)!!.itemView as CheckedTextView).isChecked })
    }

    @Test
    fun theToolbarShowsDoneWhileEditingAndEditAfter() {
        open(CommunitiesCatalogFragment::class.java)
        fun button() = views(root()).filterIsInstance<ActionMenuItemView>().single { it.id == R.id.edit && it.isShown }
        // Reads the resource the icon was created from, to tell edit from done.
        fun icon() = shadowOf(button().itemData.icon).createdFromResId
        assertEquals(R.drawable.ic_edit_outline_28, icon())
        click(button())
        assertEquals(R.drawable.ic_done_outline_28, icon())
        click(button())
        assertEquals(R.drawable.ic_edit_outline_28, icon())
    }

    @Test
    fun showAllOpensTheSectionInFull() {
        open(MusicCatalogFragment::class.java)
        assertEquals(listOf("Popular artists", "Nora Vale"), texts(CatalogIds.title))
        click(views(root()).single { it.id == CatalogIds.show_all && it.isShown })
        assertEquals(listOf("Nora Vale", "The Lanterns", "Ivo Grant"), texts(CatalogIds.title))
        // The toolbar's shown image button, the back button, returns to the full catalog.
        click(views(root()).filterIsInstance<ImageButton>().single { it.isShown && (it.parent as? Toolbar)?.id == CatalogIds.toolbar })
        assertEquals(listOf("Popular artists", "Nora Vale"), texts(CatalogIds.title))
    }

    @Test
    fun aMusicCatalogClosedWhileLoadingDropsTheLateCatalog() {
        val io = TestScheduler()
        // IO work waits on the test scheduler until triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler { io }
        val fragment = open(MusicCatalogFragment::class.java).navigationController.getCurrentFragment() as MusicCatalogFragment
        val catalog = fragment.rootViewHolder() as MusicCatalogVh
        // The screen is destroyed before the catalog request runs. Running the IO work afterwards
        // must leave the holder in its loading state, so the late catalog is not applied.
        controller.pause().stop().destroy()
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SwitchCatalogLoadingState, catalog.getState())
    }

    @Test
    fun musicSearchShowsMatchingArtistsUntilBack() {
        open(MusicCatalogFragment::class.java)
        val search = views(root()).filterIsInstance<ModernSearchView>().single()
        views(search).filterIsInstance<EditText>().single().apply {
            setText("nora")
            // Submits through the keyboard's search action, as a user would.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        idle()
        assertEquals(listOf("Nora Vale"), texts(CatalogIds.title))
        // The search view's first image button leaves search and brings the catalog back.
        click(views(search).filterIsInstance<ImageButton>().first())
        assertEquals(listOf("Popular artists", "Nora Vale"), texts(CatalogIds.title))
    }

    @Test
    fun aPaidPackIsRefusedUnpaidAndAFreeOneIsAddedThroughTheStickerBus() {
        val time = TestScheduler()
        // Work timed on the computation scheduler runs only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // The first pack is marked unpaid on the server.
        server.data.getJSONArray("sticker_packs").getJSONObject(0).put("purchased", false)
        open(StickersCatalogFragment::class.java)
        assertEquals(listOf("2"), texts(CatalogIds.badge))
        assertEquals(listOf("Add", "10 votes", "Add", "10 votes", "Add"), texts(R.id.pack_buy))
        // Index 3 among the shown buttons is the second vote-priced pack; tapping it is refused
        // with a payment toast.
        click(views(root()).filter { it.id == R.id.pack_buy && it.isShown }[3])
        assertEquals("Payment required: the pack is not paid for", ShadowToast.getTextOfLatestToast())
        // Index 2 is a pack that can be added. After 300 ms of test time, the buttons at 0 and 2
        // both read Added and the last one stays Add.
        click(views(root()).filter { it.id == R.id.pack_buy && it.isShown }[2])
        time.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        idle()
        assertEquals(listOf("Added", "10 votes", "Added", "10 votes", "Add"), texts(R.id.pack_buy))
    }

    @Test
    fun aClosedStickerStoreStopsFollowingTheStickerBus() {
        open(StickersCatalogFragment::class.java)
        controller.pause().stop().destroy()
        // Once the screen is destroyed, the sticker bus's subject must have no observers left.
        assertFalse((StickersEventBus.events() as PublishSubject).hasObservers())
    }

    @Test
    fun theGiftDialogListsFriendsAndAnUnpaidGiftIsRefused() {
        open(StickersCatalogFragment::class.java)
        click(views(root()).first { it.id == R.id.pack_gift && it.isShown })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val friends = dialog.listView
        assertEquals(listOf("Boris Kim", "Vera Lind", "Gleb Noor"), (0 until friends.adapter.count).map { friends.adapter.getItem(it).toString() })
        // Choosing the first friend tries the gift. It is refused as unpaid, and the server
        // records no gift.
        friends.performItemClick(null, 0, 0)
        idle()
        assertEquals("Payment required: the pack is not paid for", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.data.optJSONArray("sticker_gifts")?.length() ?: 0)
    }

    @Test
    fun aGiftTapWithTheServerDownShowsAnError() {
        open(StickersCatalogFragment::class.java)
        // With the server closed, the gift request fails and its connection error is shown as a
        // toast.
        server.close()
        click(views(root()).first { it.id == R.id.pack_gift && it.isShown })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect to /127.0.0.1:"))
    }

    @Test
    fun aCatalogCommunityIsLeftFromItsRow() {
        open(CommunitiesCatalogFragment::class.java)
        var row = views(root()).single { it.id == CatalogIds.title && (it as TextView).text == "Film notes" }
        while (row.findViewById<View>(CatalogIds.subscribe_action) == null) row = row.parent as View
        click(row.findViewById(CatalogIds.subscribe_action))
        // Film notes is the fourth group on the server; leaving it empties its member list.
        assertEquals(0, server.data.getJSONArray("catalog_groups").getJSONObject(3).getJSONArray("members").length())
    }

    /** Taps edit, drags the first community below the second, runs [beforeDone] and taps done. */
    private fun reorderTheFirstTwoCommunities(beforeDone: () -> Unit = {}): Toolbar {
        open(CommunitiesCatalogFragment::class.java)
        val toolbar = views(root()).filterIsInstance<Toolbar>().single { it.id == R.id.toolbar }
        fun tapEdit() {
            // The edit menu item toggles edit mode on and off; a navigation icon is present only
            // while editing.
            toolbar.menu.performIdentifierAction(R.id.edit, 0)
            idle()
        }
        tapEdit()
        assertNotNull(toolbar.navigationIcon)
        val list = views(root()).filterIsInstance<RecyclerView>().single { it.adapter is CatalogAdapter }
        val (first, second) = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        fun touch(action: Int, y: Int) = list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, first.top + first.height / 2)
        // Holding the press for one second of looper time makes it a long press, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Two moves to the second row's bottom edge carry the first row past it.
        repeat(2) { touch(MotionEvent.ACTION_MOVE, second.bottom) }
        touch(MotionEvent.ACTION_UP, second.bottom)
        idle()
        // Runs before done, so a test can change the server before the order is saved.
        beforeDone()
        tapEdit()
        return toolbar
    }

    @Test
    fun reorderedCommunitiesAreSavedOnDoneAndKeptOnReload() {
        val toolbar = reorderTheFirstTwoCommunities()
        assertNull(toolbar.navigationIcon)
        // The server's block now lists item 11 before 10.
        assertEquals("11,10", server.data.getJSONArray("catalog_blocks").filterObjects { it.getString("id") == "b_groups_1" }.getJSONObject(0).getJSONArray("items").join(",").replace("\"", ""))
        views(root()).filterIsInstance<RecyclerPaginatedView>().single().reload()
        idle()
        // After a reload the swapped order still shows, so it comes from the server.
        assertEquals(listOf("Chess lovers", "Hiking club"), texts(CatalogIds.title).filter { it != "Communities" }.take(2))
    }

    @Test
    fun aRefusedReorderShowsItsError() {
        // Removing the block from the server before done makes the save fail, and the server's
        // parameter error is shown as a toast.
        reorderTheFirstTwoCommunities { server.data.getJSONArray("catalog_blocks").removeObjects { it.getString("id") == "b_groups_1" } }
        assertEquals("One of the parameters specified was missing or invalid: content_id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnavailablePackShowsItsDetails() {
        open(StickersCatalogFragment::class.java)
        // The last buy button belongs to a pack that is not for sale, and it opens a details
        // dialog.
        click(views(root()).filter { it.id == R.id.pack_buy && it.isShown }.last())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Not for sale", dialog.findViewById<TextView>(com.vk.stickers.R.id.title)!!.text.toString())
        assertEquals("Read more", dialog.findViewById<TextView>(com.vk.stickers.R.id.positive_button)!!.text.toString())
    }

    @Test
    fun anAlbumIsDeletedFromItsOptions() {
        open(VideoCatalogFragment::class.java)
        // The last menu button opens a sheet for the album, and deleting from it asks for
        // confirmation.
        click(views(root()).last { it.id == CatalogIds.menu })
        val sheet = ShadowDialog.getLatestDialog()
        click(views(sheet.window!!.decorView).single { it.id == CatalogIds.title && (it as TextView).text == "Delete album" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The Albums heading stays, its album row is gone, and the server holds no albums.
        assertEquals(listOf("New videos", "Sunset over the ridge", "Snow trail", "Albums"), texts(CatalogIds.title))
        assertEquals(0, server.data.getJSONArray("video_albums").length())
    }

    @Test
    fun shoppingTilesShowDiscountsAndOpenTheirLinks() {
        Network.setConfig(NetworkConfig(skipAway = true))
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Registers an activity that handles https VIEW intents, so the tile's link resolves to
        // something that can be started.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        val activity = open(ShoppingCenterCatalogFragment::class.java)
        assertEquals(listOf("−15%"), texts(CatalogIds.discount))
        // Clicking the discount's parent, the tile, starts a VIEW of the product link.
        click(views(root()).first { it.id == CatalogIds.discount }.parent as View)
        assertEquals("https://shop.example.com/p/1", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun aVideoPushRefreshesItsRow() {
        open(VideoCatalogFragment::class.java)
        assertEquals(listOf("New videos", "Sunset over the ridge", "Snow trail", "Albums", "Trips"), texts(CatalogIds.title))
        assertEquals(listOf("1.2K views", "15 views"), texts(CatalogIds.subtitle_views))
        assertEquals(listOf("1:05", "0:30"), texts(CatalogIds.duration))
        server.data.getJSONArray("videos").getJSONObject(0).put("title", "Sunset, recut")
        // A video event naming video 1 of owner -10 makes the screen fetch that video again, so
        // the edited title appears in its row.
        NotificationCenter.getInstance().sendEvent(VideoCatalogFragment.VIDEO_EVENT, 0, Bundle().apply {
            putString(NavigatorKeys.TYPE, "video")
            putInt(NavigatorKeys.ID, 1)
            putInt(NavigatorKeys.VIDEO_ID, 1)
            putInt(NavigatorKeys.OWNER_ID, -10)
        })
        idle()
        assertEquals("Sunset, recut", texts(CatalogIds.title)[1])
    }
}
