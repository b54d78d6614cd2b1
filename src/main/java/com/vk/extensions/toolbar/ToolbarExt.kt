package com.vk.extensions.toolbar

import androidx.appcompat.widget.Toolbar
import com.vk.core.ui.themes.VKThemeHelper
import com.vtosters.lite.R

/**
 * Fits a screen's toolbar into a host's layout.
 */
object ToolbarExt {

    /** Shows [toolbar] with the header colours of the current theme. */
    @JvmStatic
    fun connectToToolbar(toolbar: Toolbar) {
        // Only the title colour follows the theme. The background is left as it is.
        toolbar.setTitleTextColor(VKThemeHelper.resolveColor(R.attr.header_text))
        toolbar.visibility = Toolbar.VISIBLE
    }
}
