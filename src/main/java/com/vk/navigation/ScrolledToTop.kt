package com.vk.navigation

/**
 * A screen that scrolls to its top when its tab is tapped again.
 */
interface ScrolledToTop {
    /**
     * @return true if the tap was consumed.
     */
    fun scrollToTop(): Boolean
}
