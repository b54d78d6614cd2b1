package com.vk.articles

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web view that shows an article page; remembers which article it holds and whether the last
 * load failed, so a page is loaded again only when needed.
 */
class ArticleWebView(context: Context) : WebView(context) {

    init {
        // Views are kept in a weak set so pollVoted reaches every live view. The weak keys let a
        // view be collected even if destroy never ran.
        synchronized(views) { views.add(this) }
    }

    private var paused = false
    private var failed = false
    private var lastArticleRawUrl: String? = null

    /** Whether the page shows its own close button. */
    var closeButton = false
        private set

    override fun isPaused() = paused

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onResume() {
        paused = false
        super.onResume()
    }

    fun needsReload() = failed

    fun getLastArticleRawUrl() = lastArticleRawUrl

    fun setLastArticleRawUrl(url: String?) {
        lastArticleRawUrl = url
    }

    fun loadArticle(url: String, needCloseButton: Boolean, headers: Map<String, String>?) {
        closeButton = needCloseButton
        // Each load clears the failed flag, so needsReload turns true only after onLoadFailed.
        failed = false
        loadUrl(url, headers ?: emptyMap())
    }

    /** Marks the page for loading again after [client] saw its load fail. */
    fun onLoadFailed() {
        failed = true
    }

    /**
     * A null client is replaced by a plain WebViewClient.
     */
    fun setClient(client: WebViewClient?) = setWebViewClient(client ?: WebViewClient())

    override fun destroy() {
        // Removal from the set happens before super.destroy, so pollVoted stops posting to this
        // view.
        synchronized(views) { views.remove(this) }
        super.destroy()
    }

    companion object {
        private val views = java.util.Collections.newSetFromMap(java.util.WeakHashMap<ArticleWebView, Boolean>())

        /** Tells the open article pages of a vote, so their polls show it. */
        fun pollVoted(event: base.helpers.tools.polls.PollController.PollEvent) {
            // The guard makes pages without onPollVoted ignore the script.
            val script = "window.onPollVoted && window.onPollVoted(${event.ownerId}, ${event.pollId}, ${event.answerIds});"
            // The set is copied under the lock and the views are posted to outside it. post runs
            // each script on that view's thread.
            synchronized(views) { views.toList() }.forEach { it.post { it.evaluateJavascript(script, null) } }
        }
    }
}
