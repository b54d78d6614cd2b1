package com.vk.articles.preload

import android.content.Context
import android.util.AndroidRuntimeException
import com.vk.articles.ArticleWebView
import com.vk.log.L
import android.webkit.WebView

/**
 * Creates the web views of the article screens; null where the system has no WebView.
 */
object WebViewFactory {

    @JvmStatic
    fun createWebView(context: Context): WebView? = try {
        // A missing system WebView makes this throw, which becomes null.
        WebView(context)
    } catch (e: AndroidRuntimeException) {
        L.e(e)
        null
    }

    /**
     * Unlike createWebView, this throws. Callers must catch AndroidRuntimeException.
     */
    @JvmStatic
    @Throws(AndroidRuntimeException::class)
    fun createArticleWebView(context: Context) = ArticleWebView(context).apply {
        // Article pages need JavaScript for pollVoted and DOM storage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
