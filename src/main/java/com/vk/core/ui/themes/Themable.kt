package com.vk.core.ui.themes

/**
 * A view or screen that repaints itself when the app's theme changes.
 */
interface Themable {
    /**
     * Called after a theme switch. It should re-read values from the current theme.
     */
    fun applyTheme()
}
