package com.vk.discover

/**
 * A screen that shows a kept discover feed: it says whether the feed must be loaded again and is
 * told when it is opened or come back to.
 */
interface FragmentWithDiscoverCache {
    /**
     * True when the kept feed must be loaded again rather than shown as it is.
     */
    fun needsReload(): Boolean

    fun onOpened()

    fun onReturned()

    /** Runs [callback] once, when the screen is next resumed (at once when it is). */
    fun setOnResumeCallback(callback: () -> Unit)

    fun saveToCache()
}
