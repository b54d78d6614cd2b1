package com.vk.core.drawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.vk.core.R
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen

/**
 * The backgrounds of the app's dialogs, popups and inputs, coloured by the current theme.
 */
object VkUiDrawableHelper {

    /** Makes a new popup background each time, so that each popup owns its drawable. */
    class DrawableFactory(private val radiusDp: Int) {
        /**
         * The theme colour is resolved at each call, so a drawable made after a theme change takes
         * the new colour.
         */
        fun create(): Drawable = rounded(VKThemeHelper.resolveColor(R.attr.modal_card_background), radiusDp)
    }

    @JvmField
    val popupDrawables = DrawableFactory(8)

    @JvmStatic
    fun dialogBackgroundDrawable(): Drawable = rounded(VKThemeHelper.resolveColor(R.attr.modal_card_background), 12)

    @JvmStatic
    fun anchoredPopupBackground(): Drawable = popupDrawables.create()

    @JvmStatic
    fun bottomPopupBackground(): Drawable = rounded(VKThemeHelper.resolveColor(R.attr.modal_card_background), 12).apply {
        val radius = Screen.dp(12).toFloat()
        // Eight values, an x and y radius per corner: top-left, top-right, bottom-right,
        // bottom-left. Only the top corners are rounded.
        cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }

    /** An input's background with the error outline. */
    @JvmStatic
    fun errorBackground(context: Context): Drawable = createBackground(context).apply {
        // Replaces the separator stroke from createBackground with a 1 dp destructive one.
        setStroke(Screen.dp(1), VKThemeHelper.resolveColor(R.attr.destructive))
    }

    /** An input's background: the content colour with a thin separator outline. */
    @JvmStatic
    fun createBackground(context: Context): GradientDrawable = rounded(VKThemeHelper.resolveColor(R.attr.background_content), 8).apply {
        // Half a dp plus 1 px, by integer division: where dp(1) is 3 px, the stroke is 3/2+1 = 2
        // px.
        setStroke(Screen.dp(1) / 2 + 1, VKThemeHelper.resolveColor(R.attr.separator_alpha))
    }

    private fun rounded(color: Int, radiusDp: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = Screen.dp(radiusDp).toFloat()
    }
}
