package com.vk.core.ui.themes

import androidx.annotation.StyleRes
import com.vk.core.R

/**
 * The app's themes with the style each one applies.
 */
enum class VKTheme(@StyleRes val themeResId: Int, private val light: Boolean) {
    /**
     * light drives VKThemeHelper.isDarkTheme. VKAPP_LIGHT is also the fallback before any theme is
     * set.
     */
    VKAPP_LIGHT(R.style.VkLightTheme, true),
    VKAPP_DARK(R.style.VkDarkTheme, false);

    fun isLight(): Boolean = light
}
