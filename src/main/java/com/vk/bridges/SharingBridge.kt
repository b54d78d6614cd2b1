package com.vk.bridges

import android.content.Context
import com.vk.sharing.Sharing

/** Shares links from the screens of other modules through the app's share screen. */
class SharingBridge {
    /**
     * Nothing is kept between calls; every share uses the context it is given.
     */
    fun shareLink(context: Context, url: String) = Sharing.from(context).shareLink(url)
}
