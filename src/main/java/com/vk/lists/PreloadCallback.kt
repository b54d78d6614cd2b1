package com.vk.lists

/**
 * Told which position a list is about to show, to fetch what it needs in advance.
 */
interface PreloadCallback {
    /**
     * This is called on every scroll, so the same position can come many times in a row.
     */
    fun onPreload(position: Int)
}
