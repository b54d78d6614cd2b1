package com.vk.core.ui.themes

import androidx.annotation.AttrRes

/**
 * A colour read from a theme attribute each time it is asked for, so it follows theme changes.
 */
class DynamicColorHolder(@AttrRes private val colorAttr: Int) {
    /**
     * Resolved on every read against the current themed context. Keep the holder, not the Int,
     * across theme changes.
     */
    val color: Int
        get() = VKThemeHelper.resolveColor(colorAttr)
}
