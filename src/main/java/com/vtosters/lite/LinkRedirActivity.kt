package com.vtosters.lite

import android.app.Activity
import android.os.Bundle
import com.vk.common.links.BrowserUtils

/**
 * Takes the share button of a custom tab: shares the page's link, then closes.
 */
class LinkRedirActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.dataString?.let { BrowserUtils.shareText(this, it) }
        finish()
    }
}
