package com.vtosters.lite.general.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/**
 * Shows a page of the site in the app; links of an internal page stay in the same view.
 */
open class WebViewFragment : FragmentImpl() {

    var webView: WebView? = null
        private set

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).also { view ->
            webView = view
            view.settings.javaScriptEnabled = true
            // DOM storage is off by default in WebView, and pages that use localStorage need it.
            view.settings.domStorageEnabled = true
            // A plain WebViewClient keeps followed links in this view. Without one, WebView hands
            // them to another app.
            if (arguments?.getBoolean(KEY_INTERNAL) == true) view.webViewClient = WebViewClient()
            arguments?.getString(KEY_URL)?.let { view.loadUrl(it) }
        }

    /**
     * The WebView is destroyed before super and the field is cleared, so later calls find null
     * rather than a destroyed view.
     */
    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /** Opens [url] in a [WebViewFragment]. */
    class WebViewPageFragment(url: String) : Navigator(WebViewFragment::class.java) {
        init {
            args.putString(KEY_URL, url)
        }

        /** Keeps the links the page opens inside the view. */
        fun internal() = apply { args.putBoolean(KEY_INTERNAL, true) }

        fun noMenu() = apply { args.putBoolean(KEY_NO_MENU, true) }
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_INTERNAL = "internal"
        const val KEY_NO_MENU = "no_menu"
    }
}
