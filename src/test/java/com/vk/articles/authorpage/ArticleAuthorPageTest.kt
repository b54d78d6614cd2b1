package com.vk.articles.authorpage

import android.os.Looper
import android.widget.TextView
import com.vk.articles.authorpage.ui.ArticleAuthorPageFragment
import com.vk.catalog2.core.CatalogTestBase
import com.vk.core.fragments.FragmentImpl
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArticleAuthorPageTest : CatalogTestBase() {

    private fun shown(text: String) = views(root()).any { it.isShown && it is TextView && it.text == text }

    private fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done() && System.nanoTime() < end) {
            Thread.yield()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            idle()
        }
        assertTrue(done())
    }

    private fun members() = server.data.getJSONArray("groups").getJSONObject(0).getJSONArray("members").toString()

    @Test
    fun subscribesToTheAuthorAndUnsubscribes() {
        val activity = open(FragmentImpl::class.java)
        ArticleAuthorPageFragment.Builder(-10, "hiking", "Hiking club", false).open(activity)
        idle()
        click(root().findViewById(R.id.button))
        waitFor { shown("Subscribed") }
        assertEquals("[2,3,1]", members())

        val page = controller.get().navigationController.getCurrentFragment() as ArticleAuthorPageFragment
        page.presenter!!.toggleSubscription { }
        waitFor { members() == "[2,3]" }
        assertEquals(false, page.presenter!!.subscribed)
    }
}
