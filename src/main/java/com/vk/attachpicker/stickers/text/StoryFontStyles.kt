package com.vk.attachpicker.stickers.text

import android.graphics.Typeface
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vtosters.lite.R

/**
 * The fonts of story and photo text, with the string ids of their names in [NAMES].
 */
object StoryFontStyles {

    /**
     * Read from the app's assets when this object is first used, so the app context must be set by
     * then.
     */
    private fun font(file: String) = Typeface.createFromAsset(AppContextHolder.context.assets, "fonts/$file")

    /**
     * Sizes are turned from dp into pixels once, when the object loads.
     */
    @JvmField
    val STYLES = arrayOf(
        FontStyle(font("story_sans.ttf"), "sans", Screen.dp(20f).toFloat(), Screen.dp(64f).toFloat()),
        FontStyle(font("story_serif.ttf"), "serif", Screen.dp(22f).toFloat(), Screen.dp(70f).toFloat()),
        FontStyle(font("story_mono.ttf"), "typewriter", Screen.dp(18f).toFloat(), Screen.dp(56f).toFloat(),
            Screen.dp(4f).toFloat(), 0x80000000.toInt())
    )

    /**
     * In the same order as STYLES: NAMES[i] names STYLES[i].
     */
    @JvmField
    val NAMES = arrayOf(R.string.text_sticker_font_classic, R.string.text_sticker_font_serif, R.string.text_sticker_font_typewriter)

    /** The style drawing with [typeface], or the first style. */
    @JvmStatic
    fun forTypeface(typeface: Typeface?) = STYLES.firstOrNull { it.typeface == typeface } ?: STYLES[0]
}
