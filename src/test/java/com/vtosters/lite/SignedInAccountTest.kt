/*
 * Robolectric tests of single-tab shells for a signed-in account, built on ScreenTestBase with its
 * test server, timers and settle. Setup signs in account 5 and adds one document owned by it to
 * the server. launch makes the given fragment the only tab, starts MainActivity and settles. The
 * helpers then read only the visible text or find the toolbar to act on the screen.
 */
package com.vtosters.lite

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.vk.api.base.ApiConfig
import com.vk.apiserver.ApiServer
import com.vk.bridges.Account
import com.vk.documents.DocumentsFragment
import com.vk.documents.ScreenTestBase
import com.vk.fave.fragments.FaveFragment
import com.vtosters.lite.auth.VKAccountManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignedInAccountTest : ScreenTestBase() {

    @Before
    fun signIn() {
        VKAccountManager.signIn(Account(5, "Dina Vale", null, true, null), "token5")
        server.data.getJSONArray("docs").put(JSONObject().put("id", 501).put("owner_id", 5).put("type", 1)
            .put("title", "Lease.pdf").put("size", 2621440).put("ext", "pdf"))
    }

    private fun launch(tab: MainActivity.Tab): View {
        MainActivity.tabs = listOf(tab)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView.also { settle() }
    }

    private fun View.shown(): List<TextView> = when {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        !isShown -> emptyList()
        this is TextView -> listOf(this)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shown() }
        else -> emptyList()
    }

    private fun View.toolbar(): Toolbar? =
        this as? Toolbar ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).toolbar() } }

    private fun View.texts() = shown().map { it.text.toString() }

    @Test
    fun documentsTabListsTheUsersOwnDocumentsWithTheirSizes() {
        val root = launch(MainActivity.Tab(R.string.shell_documents, DocumentsFragment::class.java))
        // The document size of 2621440 bytes is 2.5 × 1024 × 1024, shown as 2.5 MB.
        assertTrue(root.texts().containsAll(listOf("Lease.pdf", "2.5 MB")))
        assertTrue("Trip plan.pdf" !in root.texts())
    }

    @Test
    fun searchScreenShowsTheCachedDocumentsOfTheList() {
        val root = launch(MainActivity.Tab(R.string.shell_documents, DocumentsFragment::class.java))
        // The server's docs are emptied after the list has loaded, so whatever the search shows
        // must come from the cached list.
        server.data.put("docs", JSONArray())
        root.toolbar()!!.menu.performIdentifierAction(R.id.documents_search, 0)
        // Moves the test timers 200 ms ahead so the search's timed work runs before settling.
        timers.advanceTimeBy(200, TimeUnit.MILLISECONDS)
        settle()
        assertTrue(root.texts().contains("Lease.pdf"))
    }

    @Test
    fun bookmarksShowTheRetryViewWhenTheServerIsUnreachable() {
        // Closing the server before launch makes the bookmarks load fail and show the retry view.
        server.close()
        val root = launch(MainActivity.Tab(R.string.shell_bookmarks, FaveFragment::class.java))
        val retry = root.shown().first { it.text == root.context.getString(R.string.lists_error) }
        server = ApiServer()
        // Points the API at the new server's url before the retry is tapped.
        ApiConfig.apiManager = ApiConfig.create(context, server.url, executor())
        retry.performClick()
        settle()
        // The retried load is expected to show an entry from the new server's default data.
        assertTrue(root.texts().contains("Anna Petrova"))
    }
}
