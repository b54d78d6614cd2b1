/*
 * Drives the documents screen inside MainActivity against the API server data: type tabs, paging,
 * refresh, search with its debounce and length limit, opening files, and deleting after a
 * confirmation. Each test sets a single documents tab, launches the activity, and calls settle
 * after every action so requests and their main-thread callbacks finish. Views are found by
 * walking only the visible hierarchy. Server data is edited directly to add documents or to check
 * that a delete reached it.
 */
package com.vk.documents

import com.vk.bridges.Account
import com.vtosters.lite.auth.VKAccountManager
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DocumentsTest : ScreenTestBase() {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Restricting the shell to one documents tab keeps other fragments and their requests off
        // the screen; ScreenTestBase restores the saved tabs after each test.
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.shell_documents, DocumentsFragment::class.java))
    }

    /**
     * Adds documents with ids 1000 and up, the given type, and titles "Note 0.txt", "Note 1.txt"
     * and so on, on top of what the server data already holds.
     */
    private fun addDocs(count: Int, type: Int) = repeat(count) {
        server.data.getJSONArray("docs").put(JSONObject().put("id", 1000 + it).put("owner_id", 1).put("type", type)
            .put("title", "Note $it.txt").put("ext", "txt").put("url", "https://cdn.example.com/n$it.txt"))
    }

    /**
     * Depth-first search that skips any subtree that is not shown, so hidden tab pages do not add
     * views to the results.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> = when {
        !isShown -> emptyList()
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).find(type) }
        else -> emptyList()
    }

    private val root get() = activity.window.decorView
    /**
     * The last visible RecyclerView is taken as the document list of the current tab.
     */
    private val list get() = root.find(RecyclerView::class.java).last()
    private val titles get() = list.find(TextView::class.java).filter { it.id == R.id.doc_title }.map { it.text.toString() }

    private val toolbar get() = root.find(Toolbar::class.java).first()

    /**
     * Starts from the title text and goes two parents up, which assumes each row keeps its title
     * exactly two levels below the row view.
     */
    private fun row(title: String) = list.find(TextView::class.java).first { it.text == title }.parent.parent as View

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    @Test
    fun documentsByTypeWithPagingAndRefresh() {
        addDocs(60, 1)
        launch()
        val tabs = root.find(TabLayout::class.java).single()
        assertEquals(listOf("All", "Text documents", "Images"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Only the first 10 rows are loaded at launch; scrolling to the end loads more, going from
        // 10 to 60 and then to 62, which is the 60 added notes plus two documents already on the
        // server.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        settle()
        assertEquals(60, list.adapter!!.itemCount)
        list.scrollToPosition(59)
        settle()
        assertEquals(62, list.adapter!!.itemCount)

        tabs.getTabAt(2)!!.select()
        settle()
        assertEquals(listOf("Map.png"), titles)
        // Type 4 is expected to show under the Images tab, and the refresh action must pick it up
        // without switching tabs.
        server.data.getJSONArray("docs").put(JSONObject().put("id", 300).put("owner_id", 1).put("type", 4).put("title", "Scan.jpg"))
        toolbar.menu.performIdentifierAction(R.id.documents_refresh, 0)
        settle()
        assertEquals(listOf("Map.png", "Scan.jpg"), titles)
    }

    private fun type(query: String) {
        root.find(EditText::class.java).single().setText(query)
        // 200 ms of virtual time passes the search debounce that runs on the computation
        // scheduler.
        timers.advanceTimeBy(200, TimeUnit.MILLISECONDS)
        settle()
    }

    @Test
    fun searchShowsOwnDocumentsForEmptyQueryAndServerErrors() {
        launch()
        toolbar.menu.performIdentifierAction(R.id.documents_search, 0)
        timers.advanceTimeBy(200, TimeUnit.MILLISECONDS)
        settle()
        assertEquals(listOf("Trip plan.pdf", "Map.png"), titles)

        type("trip")
        assertEquals(listOf("Trip plan.pdf", "Trip photos.zip"), titles)
        assertTrue(list.find(TextView::class.java).any { it.text == "2 documents found" })

        // A 513-character query is over the allowed length, so a toast is expected in place of
        // results.
        type("x".repeat(513))
        assertEquals(activity.getString(R.string.documents_search_query_max_length), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun opensPdfInViewerAndImagesFullScreen() {
        launch()
        row("Trip plan.pdf").performClick()
        settle()
        // A PDF is handed to an external viewer through an ACTION_VIEW intent with its URL and
        // MIME type, while the image opens in a dialog instead.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        assertEquals("https://cdn.example.com/d201.pdf", intent.dataString)

        row("Map.png").performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun longTapDeletesAfterConfirmationAndTellsOtherLists() {
        launch()
        val tabs = root.find(TabLayout::class.java).single()
        tabs.getTabAt(1)!!.select()
        settle()
        assertEquals(listOf("Trip plan.pdf"), titles)
        tabs.getTabAt(0)!!.select()
        settle()

        assertTrue(row("Trip plan.pdf").performLongClick())
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.doc_confirm_delete), confirm.findViewById<TextView>(android.R.id.message)!!.text)
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick()
        settle()

        assertEquals(listOf("Map.png"), titles)
        assertFalse(server.data.getJSONArray("docs").toString().contains("Trip plan.pdf"))
        tabs.getTabAt(1)!!.select()
        settle()
        // After the delete, the text tab holds no documents and shows the empty-list text, so the
        // other tab lists were told about the removal.
        assertTrue(root.find(TextView::class.java).any { it.text == activity.getString(R.string.lists_empty) })
    }
}
