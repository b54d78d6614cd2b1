package com.vk.core.ui.views.tracking.checkers

/**
 * Watches how long items stay on the screen.
 */
object OnScreenTimeChecker {

    /** Told that [item] was seen for [at] milliseconds. */
    interface Listener<T> {
        /**
         * Implementations get the item as type T, so one listener type serves any model.
         */
        fun onItemViewed(item: T, at: Long)
    }
}
