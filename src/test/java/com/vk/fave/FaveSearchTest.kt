/*
 * Checks the bookmarked-pages search screen: filtering pages by owner name after the debounce, and
 * editing a page's tags through a long-tap dialog. Views are found by flattening the whole
 * hierarchy with all, hidden views included. The tag test confirms the change by reading the tags
 * stored in the server data after the dialog closes.
 */
package com.vk.fave

import com.vk.bridges.Account
import com.vtosters.lite.auth.VKAccountManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.fave.fragments.FaveSearchFragment
import com.vtosters.lite.MainActivity
import com.vk.documents.ScreenTestBase
import com.vtosters.lite.R
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FaveSearchTest : ScreenTestBase() {

    @Before
    fun setUp() {
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.shell_bookmarks, FaveSearchFragment::class.java))
    }

    /**
     * Flattens the hierarchy with each group before its children, so filterIsInstance keeps screen
     * order.
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    @Test
    fun searchesBookmarkedPagesByOwnerName() {
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val list = activity.window.decorView.all().filterIsInstance<RecyclerView>().single()
        // Re-reads the list each time it is called, so the second call sees the filtered rows.
        fun names() = list.all().filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("Anna Petrova", "Travel club", "Boris Annenkov"), names())

        activity.window.decorView.all().filterIsInstance<EditText>().single().setText("ann")
        // 300 ms of virtual time passes the search debounce; "ann" matches "Anna" and "Annenkov"
        // only when case is ignored, and drops "Travel club".
        timers.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        settle()
        assertEquals(listOf("Anna Petrova", "Boris Annenkov"), names())
    }

    @Test
    fun customisesTagsOfAPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val list = activity.window.decorView.all().filterIsInstance<RecyclerView>().single()
        // A long tap on a page opens the tag dialog for that page.
        list.all().filterIsInstance<TextView>().first { it.text.toString() == "Travel club" }.performLongClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val rows = dialog.window!!.decorView.all().filterIsInstance<TextView>().filter { it.id == R.id.tag_name }
        assertEquals(listOf("Friends", "Travel"), rows.map { it.text.toString() })
        (rows[1].parent as View).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        assertFalse(dialog.isShowing)
        val tags = server.data.getJSONArray("fave_pages").getJSONObject(1).getJSONArray("tags")
        // The second page in the server data should now hold only tag id 2 once the positive
        // button has saved the change.
        assertEquals(listOf(2), (0 until tags.length()).map { tags.getJSONObject(it).getInt("id") })
    }
}
