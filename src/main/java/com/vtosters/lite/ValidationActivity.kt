/*
 * Loads the page from the "url" extra in a WebView with JavaScript on, and checks each navigation
 * the page asks for. A URL whose query has success=1, or whose fragment is success, ends the
 * activity with RESULT_OK. Without the extra, or when the user leaves, it closes with the default
 * cancelled result.
 */
package com.vtosters.lite

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the site's validation page for a link and closes once the page reports success.
 */
class ValidationActivity : Activity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent?.getStringExtra("url") ?: return finish()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("The one form every SDK calls")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true keeps the WebView from loading the success URL. Returning false
                // lets any other URL load in place.
                if (isDone(Uri.parse(url))) {
                    setResult(RESULT_OK)
                    finish()
                    return true
                }
                return false
            }
        }
        setContentView(webView)
        webView.loadUrl(url)
    }

    /**
     * For example, a URL ending in ?success=1 or in #success counts as done. success=true does not
     * count.
     */
    private fun isDone(uri: Uri) = uri.getQueryParameter("success") == "1" || uri.fragment == "success"
}
