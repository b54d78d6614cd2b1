package com.vtosters.lite

/**
 * The counters over the main menu's items, as the server last reported them.
 */
object MenuCountersState {

    /**
     * Both stay 0 until the first setDiscover call.
     */
    private var discoverBadge = 0
    private var discoverCount = 0

    @JvmStatic
    fun getDiscoverBadge() = discoverBadge

    @JvmStatic
    fun getDiscoverCount() = discoverCount

    /**
     * Badge and count are only ever set together; there is no setter for one alone.
     */
    @JvmStatic
    fun setDiscover(badge: Int, count: Int) {
        discoverBadge = badge
        discoverCount = count
    }
}
