package com.vk.core.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import com.vk.core.R
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen

/**
 * Backgrounds of the app's popups, dialogs and input fields, painted in the current theme.
 */
object VkUiDrawableHelper {

    /** Makes a fresh popup background for each view that needs one. */
    fun interface Factory {
        fun create(): Drawable
    }

    val popupDrawables = Factory { anchoredPopupBackground() }

    fun anchoredPopupBackground(): Drawable =
        rounded(Screen.dp(8).toFloat(), VKThemeHelper.resolveColor(R.attr.modal_card_background), withStroke = true)

    fun bottomPopupBackground(): Drawable =
        rounded(Screen.dp(12).toFloat(), VKThemeHelper.resolveColor(R.attr.modal_card_background), withStroke = false)

    fun dialogBackgroundDrawable(): Drawable = InsetDrawable(
        rounded(Screen.dp(12).toFloat(), VKThemeHelper.resolveColor(R.attr.modal_card_background), withStroke = false),
        Screen.dp(16)
    )

    fun createBackground(context: Context): Drawable =
        rounded(Screen.dp(8).toFloat(), VKThemeHelper.resolveColor(R.attr.background_content), withStroke = true)

    fun errorBackground(context: Context): Drawable =
        rounded(Screen.dp(8).toFloat(), ERROR_FILL, withStroke = false).apply { setStroke(Screen.dp(1), ERROR_STROKE) }

    private fun rounded(radius: Float, color: Int, withStroke: Boolean) = GradientDrawable().apply {
        cornerRadius = radius
        setColor(color)
        if (withStroke) setStroke(Screen.dp(1) / 2 + 1, VKThemeHelper.resolveColor(R.attr.separator_alpha))
    }

    private val ERROR_FILL = Color.parseColor("#FFFAEBEB")
    private val ERROR_STROKE = Color.parseColor("#FFE64646")
}
