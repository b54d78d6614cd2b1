package com.vk.navigation

import com.vk.dto.stickers.SpecialEvent

/**
 * A shell that can also open the app's own pages, such as a special event's.
 */
interface VKNavigationDelegate : NavigationDelegate {
    fun openSpecialEvent(event: SpecialEvent)
}
