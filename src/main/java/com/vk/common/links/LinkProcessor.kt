package com.vk.common.links

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.vk.articles.authorpage.ArticleAuthorPageHelper
import com.vk.navigation.Navigator
import com.vtosters.lite.data.Friends
import com.vtosters.lite.general.fragments.WebViewFragment
import kotlin.jvm.internal.Ref

/**
 * The app's link router: opens a link on an in-app screen when one exists for it, else in the
 * in-app web view (for the site's own pages that need it) or in a browser, through the away page
 * when the settings ask for it.
 */
object LinkProcessor {

    /** How a link that the app can't open itself is treated. */
    class LinkOptions(
        private val skipBrowser: Boolean = false,
        private val needsValidation: Boolean = false,
        private val useAwayLink: Boolean = true
    ) {
        fun skipBrowser() = skipBrowser

        fun needsValidation() = needsValidation

        fun useAwayLink() = useAwayLink
    }

    private val vkHostRegex = "^((m|www|away)\\.)?vk\\.com$".toRegex()
    private val webViewPaths = setOf("support", "terms", "privacy", "blog")
    private val adHosts = setOf("ads.vk.com", "ad.vk.com")

    /**
     * A missing host counts as empty and never matches; the host is lowercased first.
     */
    @JvmStatic
    fun isVkLink(uri: Uri) = vkHostRegex.matches(uri.host.orEmpty().lowercase())

    @JvmStatic
    fun isMobileSiteLink(uri: Uri) = uri.host.orEmpty().lowercase().startsWith("m.")

    /**
     * The whole host must equal one of adHosts, so their subdomains don't count.
     */
    @JvmStatic
    fun isAdLink(uri: Uri) = uri.host.orEmpty().lowercase() in adHosts

    /** An ad link marked as opened from the app; a link that is marked already is left alone. */
    @JvmStatic
    fun appendAdAwayParams(uri: Uri): Uri =
        if (uri.getQueryParameter("client") != null) uri else uri.buildUpon().appendQueryParameter("client", "android").build()

    /** The site's own pages that have no screen in the app are shown in the in-app web view. */
    @JvmStatic
    fun shouldOpenInWebView(uri: Uri) = isVkLink(uri) && uri.pathSegments.firstOrNull() in webViewPaths

    @JvmStatic
    fun openLink(context: Context, url: String) = process(context, url, null)

    /** Opens [url]; returns true when an in-app screen took it. */
    @JvmStatic
    @JvmOverloads
    fun process(context: Context, url: String, bundle: Bundle?, options: LinkOptions = LinkOptions(), callback: OpenCallback? = null): Boolean {
        val uri = Uri.parse(prepareVKLinkScheme(url.trim()))
        val giftsTo = if (isVkLink(uri)) giftsRegex.matchEntire(uri.path.orEmpty())?.groupValues?.get(1)?.toInt() else null
        if (giftsTo != null) {
            // True here means the users request was started; how it ends reaches the caller only
            // through FriendsLoadCallback.
            Friends.getUsers(listOf(giftsTo), FriendsLoadCallback(context, Ref.ObjectRef<String>().apply { element = "link" }, false, callback))
            return true
        }
        // "/@name" takes letters, digits, underscores and dots; a name with a hyphen fails here
        // but still matches articleRegex below.
        val author = if (isVkLink(uri)) authorRegex.matchEntire(uri.path.orEmpty())?.groupValues?.get(1) else null
        if (author != null) {
            // If the author page fails to load, the link gets the same fallback as a link with no
            // in-app screen.
            ArticleAuthorPageHelper.loadAuthorPage(author).subscribe({ it.open(context); callback?.onSuccess() },
                { UrlOpenCallback(uri, context, options, uri.toString(), bundle, context).onError() })
            return true
        }
        // Only vk links are looked up for an in-app screen; any other link goes straight to the
        // fallback.
        val navigator = if (isVkLink(uri)) inAppScreen(UriWrapper(uri)) else null
        if (navigator != null && navigator.open(context)) {
            callback?.onSuccess()
            return true
        }
        // The fallback reports onComplete, never onSuccess, and the method returns false.
        UrlOpenCallback(uri, context, options, uri.toString(), bundle, context).onError()
        callback?.onComplete()
        return false
    }

    /**
     * Only article paths map to a screen, opened as an internal web view page of the whole uri;
     * every other path gives null.
     */
    private fun inAppScreen(uri: UriWrapper): Navigator? = when {
        uri.matchesSegment(articleRegex) -> WebViewFragment.WebViewPageFragment(uri.getUri().toString()).internal()
        else -> null
    }

    private val giftsRegex = "^/gifts(\\d+)$".toRegex()

    private val authorRegex = "^/@([\\w.]+)$".toRegex()

    private val articleRegex = "^/@[\\w.-]+$".toRegex()
}
