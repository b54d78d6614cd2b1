package com.vk.core.util

/**
 * Told when an item of a list is clicked.
 */
interface ItemClickListener<T> {
    /**
     * position is the item's index in the list it was clicked in.
     */
    fun onItemClick(item: T, position: Int)
}
