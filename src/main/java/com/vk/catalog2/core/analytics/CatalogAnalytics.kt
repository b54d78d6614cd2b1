package com.vk.catalog2.core.analytics

import com.vk.catalog2.core.blocks.UIBlock

/**
 * Where a catalog screen sends its analytics; the app gives its own.
 */
interface CatalogAnalytics {
    fun track(event: String, params: Map<String, Any?>)
}

/**
 * Turns what the user does on a catalog screen into [CatalogAnalytics] events.
 */
class CatalogAnalyticsHelper(private val analytics: CatalogAnalytics) {

    enum class SearchAnalyticsAction { TAP, JOIN_GROUP }

    /**
     * Sent with every onEvent. It changes only through onSearchModeChanged.
     */
    private var searchMode = false

    fun onEvent() = analytics.track("catalog_event", mapOf("search" to searchMode))

    fun onSearchModeChanged(active: Boolean) {
        // Tracked only on an actual change, so repeating the same state sends nothing. The state
        // is stored either way.
        if (searchMode != active) analytics.track("search_mode", mapOf("active" to active))
        searchMode = active
    }

    fun trackSearchAction(action: SearchAnalyticsAction, position: Int, ref: String, id: Int, type: String) =
        analytics.track("search_action", mapOf("action" to action.name, "position" to position, "ref" to ref, "id" to id, "type" to type))
}

/** Told each time a block is bound to its holder. */
interface CatalogBindListener {
    fun onBind(block: UIBlock)
}

/** Hands each bind to all of its listeners. */
class CompositeCatalogBindListener : CatalogBindListener {
    private val listeners = ArrayList<CatalogBindListener>()

    fun addListener(listener: CatalogBindListener) = listeners.add(listener)

    /**
     * Listeners are called in the order they were added; none is ever removed.
     */
    override fun onBind(block: UIBlock) = listeners.forEach { it.onBind(block) }
}
