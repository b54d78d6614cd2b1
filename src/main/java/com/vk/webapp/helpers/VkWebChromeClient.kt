package com.vk.webapp.helpers

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.vk.log.L

/**
 * The app's chrome client for its web views: passes the pages' console to the app's log.
 */
open class VkWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        L.d("WebView", message.message())
        // Returning true marks the message as handled, so the WebView does not log it again.
        return true
    }
}
