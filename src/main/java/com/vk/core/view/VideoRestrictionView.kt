package com.vk.core.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.vk.core.R
import com.vk.core.ui.themes.VKThemeHelper

/**
 * The look of a video that can't be watched.
 */
object VideoRestrictionView {
    /** A plain rounded plate in place of the preview. */
    @JvmStatic
    fun createPlaceholder(context: Context, cornerRadius: Int): Drawable = GradientDrawable().apply {
        // Resolved when created, so a theme change needs a new placeholder.
        setColor(VKThemeHelper.resolveColor(R.attr.separator_alpha))
        this.cornerRadius = cornerRadius.toFloat()
    }
}
