/*
 * Link span for a special event reference that finds the matching event among the controller's
 * current events and uses it for the link color, clickability and click action.
 */
package com.vk.common

import android.content.Context
import android.graphics.Color
import com.vk.core.util.toActivity
import com.vk.dto.stickers.SpecialEvent
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.VKNavigationDelegate
import com.vk.newsfeed.SpecialEventController
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.data.Analytics

class SpecialEventSpan(s: String) : LinkSpan("") {

    /**
     * An "event#" prefix is cut off, so "event#42" gives "42"; other strings are used whole.
     */
    private val eventId: String = if (s.startsWith("event#")) s.substring(6) else s

    override fun linkColor(): Int
        = (currentEvent()?.color() ?: Color.GREEN)

    override fun isClickable(): Boolean
        = currentEvent() != null

    override fun isHighlighted(): Boolean  = true

    override fun onLinkClick(context: Context?) {
        if(context == null) return

        // With no matching event a click does nothing. Otherwise it sends analytics and opens the
        // event, but only when the activity provides a VKNavigationDelegate.
        currentEvent()?.let {
            Analytics.track("media_event_click").apply {
                addParam("event_id", it.id)
            }.send()
            context.toActivity()
                ?.let { if (it is NavigationDelegateProvider) it.getNavigationDelegate() else null }
                ?.let { if (it is VKNavigationDelegate) it else null }
                ?.openSpecialEvent(it)
        }
    }

    fun currentEvent() : SpecialEvent? {
        return event
    }

    /**
     * Looked up once on first access and kept; a null result falls back to green and makes the
     * link unclickable.
     */
    private val event: SpecialEvent? by lazy {
        SpecialEventController.currentEvents()
            ?.items()
            ?.firstOrNull { it.id == eventId }
    }
}
