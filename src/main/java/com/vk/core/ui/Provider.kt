package com.vk.core.ui

/**
 * Tells a list decoration how much space to leave above each item.
 */
interface Provider {
    /**
     * Receives the item's index in the list and returns the space to leave above it.
     */
    fun getItemSpacing(position: Int): Int
}
