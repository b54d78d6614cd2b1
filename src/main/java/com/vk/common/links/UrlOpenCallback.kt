/*
 * When the callback fires, opens the link in an internal WebViewPageFragment if LinkProcessor says
 * so; otherwise it uses BrowserUtils.openTextUrl unless the options skip the browser.
 */
package com.vk.common.links

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.vtosters.lite.general.fragments.WebViewFragment.WebViewPageFragment

class UrlOpenCallback(private val uri: Uri,
                      private val context: Context,
                      private val options: LinkProcessor.LinkOptions,
                      private val text: String,
                      private val bundle: Bundle?,
                      callbackContext: Context) : OpenCallbackImpl(callbackContext) {

    override fun onCallback() {
        if (LinkProcessor.shouldOpenInWebView(uri)) {
            WebViewPageFragment(prepareVKLinkScheme(uri.toString())).internal().noMenu().open(context)
        } else if (!options.skipBrowser()) {
            // Passes text rather than uri, so openTextUrl parses the link again from that string.
            BrowserUtils.openTextUrl(context, text, options, bundle)
        }
    }
}
