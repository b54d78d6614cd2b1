package com.vk.search

import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker
import java.util.Locale

/**
 * Reports what the user does with search results.
 */
object SearchStatsTracker {

    enum class Action { TAP }

    fun trackEvent(action: Action, query: String, position: Int, type: String, id: Int, source: String) {
        // Locale.ROOT keeps the prefix the same in every device language. E.g. TAP, feed, post, 5,
        // 2, cats gives: search_tap feed post5 at 2 for "cats".
        val name = "search_${action.name.lowercase(Locale.ROOT)} $source $type$id at $position for \"$query\""
        VkTracker.track(Event.builder().name(name).build())
    }
}
