/*
 * Wraps text in a SpannableString that carries one foreground colour span, with the colour taken
 * from a theme attribute through VKThemeHelper.
 */
package com.vk.core.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.AttrRes
import com.vk.core.ui.themes.VKThemeHelper

/**
 * Styled text.
 */
object SpannableUtils {
    /** [text] in the theme's colour [colorAttr]. */
    @JvmStatic
    fun colorize(text: CharSequence, @AttrRes colorAttr: Int): CharSequence = SpannableString(text).apply {
        // The span covers the whole text. The colour is resolved once, from the theme current at
        // this call.
        setSpan(ForegroundColorSpan(VKThemeHelper.resolveColor(colorAttr)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
