package com.vtosters.lite.data

/**
 * Statistics of the games catalog.
 */
object Games {

    /**
     * Each call queues one event; repeated calls are not merged.
     */
    @JvmStatic
    fun trackMoreClick(ref: String) = Analytics.event("games_catalog_more").put("ref", ref).send()
}
