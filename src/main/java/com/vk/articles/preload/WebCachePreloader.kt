/*
 * Manages two web views for articles. One is a hidden WebView that loads queued URLs one at a time
 * to fill the cache. The other is an ArticleWebView that is loaded in memory ahead of time and
 * then handed to a screen. enqueue builds the URL, skips duplicates and calls processQueue, and
 * onPageFinished starts the next load. Each load also restarts a main-thread timer that stops
 * loading and clears the WebView cache.
 */
package com.vk.articles.preload

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AndroidRuntimeException
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import b.h.g.m.FileUtils
import base.helpers.tools.polls.PollController
import com.vk.articles.ArticleWebView
import com.vk.core.util.Preference
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker
import com.vk.webapp.helpers.VkWebChromeClient
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("StaticFieldLeak")
object WebCachePreloader {

    private val cacheDir = File(FileUtils.getBaseDir(), "/cache/html")

    private var disposable: Disposable? = null
    private var currentUrl: String? = null
    private var webView: WebView? = null
    private var articleView: ArticleWebView? = null

    /**
     * Holds URLs already passed through buildUrl, so lookups and removals must use the built form.
     */
    private val pendingUrls = ConcurrentLinkedQueue<String?>()
    /**
     * True while the hidden view is loading. processQueue starts a load only when it is false, and
     * onPageFinished resets it.
     */
    private val loading = AtomicBoolean()
    private val recentUrls = ConcurrentLinkedQueue<String>()

    private val headers = hashMapOf("referer" to "https://vk.com" )

    /**
     * Bound to the main looper, so the clearing runs on the main thread.
     */
    private val clearHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg?.what) {
                POST_CLEAR_MESSAGE_WHAT -> {
                    // Останавливаем фоновую загрузку и чистим кэш WebView
                    createWebView()?.stopLoading()
                    createWebView()?.clearCache(true)
                }
            }
        }
    }

    // Обязано вызываться в главном потоке
    @JvmStatic
    fun releaseViews() {
        // The hidden WebView is kept and only its cache is cleared. The article view is destroyed
        // and set to null, so the next loadArticleView creates a new one.
        pendingUrls.clear()
        try {
            webView?.clearCache(true)
            articleView?.setWebViewClient(null)
            articleView?.destroy()
            articleView = null
            disposable?.dispose()
        } catch (exception: Exception) {
            VkTracker.logException(exception)
        }
    }

    private fun logMessage(message: String?) {
        message?.let {
            L.d("WebCachePreloader", message)
        }
    }

    /**
     * Drops the oldest entries until at most 10 remain and then adds one, so the list holds up to
     * 11 URLs.
     */
    private fun addRecentUrl(url: String) {
        while (recentUrls.size > 10) {
            recentUrls.poll()
        }
        recentUrls.offer(url)
    }

    private fun cancelClearMessages() {
        clearHandler.removeMessages(POST_CLEAR_MESSAGE_WHAT)
    }

    private fun processQueue() {
        // Checking the flag and taking the next URL happen under one lock, so two callers on this
        // path cannot both start a load.
        synchronized(this) {
            if (!loading.get() && !pendingUrls.isEmpty()) {
                loading.set(true)
                currentUrl = pendingUrls.poll()
                createWebView()?.loadUrl(currentUrl)

                scheduleClear()
                logMessage("Start disk preloading: " + currentUrl)
            }
        }
    }

    /**
     * Returns the single hidden WebView and creates it on the first call. If the factory returns
     * null, null is returned, and callers skip the call through the safe call operator.
     */
    private fun createWebView(): WebView? {
        webView?.let {
            return it
        }

        webView = WebViewFactory.createWebView(AppContextHolder.context)?.also {
            it.visibility = View.GONE
            it.webViewClient = PreloadWebViewClient()
            it.webChromeClient = VkWebChromeClient()
            it.settings?.databaseEnabled = true
            cacheDir.mkdirs()
            it.settings?.allowFileAccess = true
            it.settings?.domStorageEnabled = true
            // Uses any cached copy, even an expired one, before going to the network.
            it.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        return webView
    }

    private fun scheduleClear() {
        // Removing the pending message first makes the 10000 ms timer restart on every load.
        clearHandler.removeMessages(POST_CLEAR_MESSAGE_WHAT)
        clearHandler.sendMessageDelayed(Message.obtain(clearHandler, POST_CLEAR_MESSAGE_WHAT), TIMEOUT_AUTO_CLEAR)
    }

    @Throws(AndroidRuntimeException::class)
    fun obtainArticleView(
        context: Context,
        url: String,
        needCloseButton: Boolean,
        handleOnlyVkDomain: Boolean,
        parameters: QueryParameters?
    ): ArticleWebView {
        // Setting articleView to null hands the view over to the caller, so the next load creates
        // a fresh one. Resuming undoes the onPause applied at creation.
        val articleWebView = loadArticleView(context, url, needCloseButton, handleOnlyVkDomain, parameters)
        articleView = null
        if (articleWebView.isPaused()) {
            articleWebView.onResume()
        }
        return articleWebView
    }

    fun buildUrl(url: String, preferWeb: Boolean, isShowHeader: Boolean, parameters: QueryParameters?): String {
        val builder: Uri.Builder = Uri.parse(url).buildUpon()

        if (isShowHeader) {
            builder.appendQueryParameter("web_view", "1")
            builder.appendQueryParameter("v", "2")
            if (preferWeb) {
                builder.appendQueryParameter("preload", "1")
            }

            val savedDarkMode: Boolean = !VKThemeHelper.isThemeInitialized() && isDarkMode()
            builder.appendQueryParameter(
                    // Берём текущую тему, если она известна, иначе сохранённое значение
                    "dark",
                    if ((VKThemeHelper.isThemeInitialized() && !VKThemeHelper.currentTheme().isLight()) || savedDarkMode) "1" else "0")

            // Pairs with an empty key or an empty value are skipped.
            parameters?.toMap()?.forEach {
                if (it.key.isNotEmpty() && it.value.isNotEmpty()) {
                    builder.appendQueryParameter(it.key, it.value)
                }
            }
        }

        return builder.build().toString()
    }

    fun getHeaders() = headers

    fun setArticleView(articleWebView: ArticleWebView) {
        if (articleView != null){
            return
        }
        articleView = articleWebView
    }

    fun enqueue(string: String, parameters: QueryParameters?) {
        val builtUrlString = buildUrl(string, true, true, parameters)

        // Compares exact built strings against both the queue and the recent list.
        if (!pendingUrls.contains(builtUrlString) && !recentUrls.contains(builtUrlString)) {
            pendingUrls.offer(builtUrlString)
            processQueue()
        }
    }

    fun removeQueued(urls: Set<String>) {
        pendingUrls.removeAll(urls)
    }

    fun setDarkMode(isDarkMode: Boolean) {
        Preference.putBoolean("web_cache", "is_dark_mode", isDarkMode)
    }

    @Throws(AndroidRuntimeException::class)
    fun loadArticleView(
        context: Context,
        url: String,
        needCloseButton: Boolean,
        handleOnlyVkDomain: Boolean,
        parameters: QueryParameters?
    ): ArticleWebView {
        // A new article view starts paused, and its poll subscription replaces any earlier one.
        if (articleView == null) {
            articleView = WebViewFactory.createArticleWebView(context)
            articleView?.onPause()

            disposable?.dispose()
            disposable = PollController.observeEvents().subscribe(PollResultMapper, PollErrorHandler)
        }
        val articleWebView = articleView!!

        // Query parameters are added only when handleOnlyVkDomain is false. The referer headers
        // are sent only when it is true.
        val builtUrlString = WebCachePreloader.buildUrl(url, true, !handleOnlyVkDomain, parameters)

        // The raw url is compared, not the built one. A change in theme or parameters alone
        // therefore reloads the page only if needsReload reports it.
        if (articleWebView.needsReload() || articleWebView.getLastArticleRawUrl() != url) {
            articleWebView.stopLoading()
            articleWebView.setLastArticleRawUrl(url)
            articleWebView.loadArticle(builtUrlString, needCloseButton, if (handleOnlyVkDomain) getHeaders() else null)
            logMessage("Preload to memory $builtUrlString")
        }

        return articleWebView
    }

    fun isDarkMode(): Boolean {
        return Preference.getBoolean("web_cache", "is_dark_mode")
    }

    fun getCacheDir(): File {
        return cacheDir
    }

    private class PreloadWebViewClient : WebViewClient() {

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            if (view?.visibility == View.VISIBLE) {
                // Открыта webview, чистить не нужно
                cancelClearMessages()
            }
            return super.shouldInterceptRequest(view, request)
        }

        /**
         * Marks the hidden load as finished and starts the next queued URL, so pages load one
         * after another until the queue is empty.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            synchronized(this) {
                view?.url?.let {
                    addRecentUrl(it)
                }

                loading.set(false)
                processQueue()
            }
            logMessage("Preload to disk END: $url")
        }
    }

    private const val POST_CLEAR_MESSAGE_WHAT = 0
    /**
     * In milliseconds. Ten seconds after the latest load starts, loading is stopped and the cache
     * is cleared.
     */
    private const val TIMEOUT_AUTO_CLEAR = 10000L
}
