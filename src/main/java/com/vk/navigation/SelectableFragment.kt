package com.vk.navigation

/**
 * A screen told when its tab is selected and left.
 */
interface SelectableFragment {
    fun onSelected()

    fun onUnselected()
}
