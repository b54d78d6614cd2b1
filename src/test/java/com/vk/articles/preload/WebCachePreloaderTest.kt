/*
 * Tests for the WebCachePreloader object. One test enqueues two articles and fires onPageFinished
 * on the preloader's WebView by hand, checking that pages load one at a time with preload query
 * parameters appended and that an article already preloaded is not requested again. The other test
 * checks the article view handed out for a screen: its raw URL, the URL it loads and its referer
 * header.
 */
package com.vk.articles.preload

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebCachePreloaderTest {

    @Test
    fun articlesPreloadOneByOneAndOnlyOnce() {
        WebCachePreloader.enqueue("https://vk.com/@club-first", QueryParameters(mapOf("ref" to "discover")))
        WebCachePreloader.enqueue("https://vk.com/@club-second", null)
        // The preload WebView is private, so reflection reads it in order to reach its shadow.
        val webView = WebCachePreloader::class.java.getDeclaredField("webView")
            .apply { isAccessible = true }.get(WebCachePreloader) as WebView
        val shadow = shadowOf(webView)
        val first = "https://vk.com/@club-first?web_view=1&v=2&preload=1&dark=0&ref=discover"
        assertEquals(first, shadow.lastLoadedUrl)

        // Only finishing the first page starts the second.
        shadow.webViewClient.onPageFinished(webView, first)
        val second = "https://vk.com/@club-second?web_view=1&v=2&preload=1&dark=0"
        assertEquals(second, shadow.lastLoadedUrl)

        shadow.webViewClient.onPageFinished(webView, second)
        // Enqueueing the first article again leaves the last loaded URL unchanged.
        WebCachePreloader.enqueue("https://vk.com/@club-first", QueryParameters(mapOf("ref" to "discover")))
        assertEquals(second, shadow.lastLoadedUrl)
    }

    @Test
    fun articleViewLoadsThePageForTheScreen() {
        val view = WebCachePreloader.obtainArticleView(RuntimeEnvironment.getApplication(), "https://vk.com/@club-third", true, true, null)
        assertEquals("https://vk.com/@club-third", view.getLastArticleRawUrl())
        assertEquals("https://vk.com/@club-third", shadowOf(view).lastLoadedUrl)
        assertEquals(mapOf("referer" to "https://vk.com"), shadowOf(view).lastAdditionalHttpHeaders)
        WebCachePreloader.releaseViews()
    }
}
