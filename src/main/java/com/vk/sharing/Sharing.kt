package com.vk.sharing

import android.content.Context
import com.vk.common.links.BrowserUtils

/**
 * Shares what a screen shows through the app's share screen.
 */
class Sharing private constructor(private val context: Context) {

    /** Shares [url]; nothing happens when there is none. */
    fun shareLink(url: String?) {
        // Only a null url is skipped; an empty string is still shared.
        url?.let { BrowserUtils.shareText(context, it) }
    }

    companion object {
        @JvmStatic
        fun from(context: Context) = Sharing(context)
    }
}
