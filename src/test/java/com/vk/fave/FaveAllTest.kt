/*
 * Checks the "all" bookmarks screen: pages and entries are listed together, and selecting a tag
 * with no bookmarks shows an empty state. The activity starts with a single FaveFragment tab and
 * settles its requests. texts then reads every visible text, which the assertions check before and
 * after the tag is clicked.
 */
package com.vk.fave

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.documents.ScreenTestBase
import com.vk.fave.fragments.FaveFragment
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaveAllTest : ScreenTestBase() {

    @Before
    fun setUp() {
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.shell_bookmarks, FaveFragment::class.java))
    }

    /**
     * Skips views that are not shown, so texts from hidden pages or states do not mix into the
     * checks.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun allTabShowsPagesAndEntriesAndTheEmptyStateOfATag() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val root = activity.window.decorView
        assertTrue(root.texts().containsAll(listOf("Anna Petrova", "Travel club", "Boris Annenkov", "Hiking tips", "Packing list")))

        // Clicks the first TextView whose text is exactly "Travel", which is expected to be the
        // tag selector.
        findText(root, "Travel")!!.performClick()
        settle()
        val texts = root.texts()
        assertTrue(texts.contains(activity.getString(R.string.fave_empty_tag, "Travel")))
        assertFalse(texts.contains("Hiking tips"))
    }

    /**
     * Unlike texts, this search also visits hidden views, and the lazy sequence stops at the first
     * exact match in depth-first order.
     */
    private fun findText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
