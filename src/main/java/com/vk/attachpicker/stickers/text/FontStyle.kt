package com.vk.attachpicker.stickers.text

import android.graphics.Typeface

/**
 * A text sticker font: its typeface, name, size range, the shadow it is drawn with and the
 * backgrounds it can stand on. [progress] keeps the size last chosen with it, from 0 (min) to 1 (max).
 */
class FontStyle(
    val typeface: Typeface,
    val name: String,
    val minSize: Float,
    val maxSize: Float,
    private val shadowRadius: Float = 0f,
    private val shadowColor: Int = 0,
    val backgroundStyles: Array<BackgroundStyle> = StoryBackgroundStyles.STYLES
) : StickerStyle {

    var progress = 0f

    override fun applyTo(info: TextStickerInfo) {
        info.typeface = typeface
        info.fontName = name
        // Always overwritten, so a font without a shadow clears the one the last font set; radius
        // 0 means no shadow.
        info.shadow.radius = shadowRadius
        info.shadow.color = shadowColor
    }

    /** The background of this font's list with the id of [current], or its first. */
    fun getMatchingBackground(current: BackgroundStyle?) = StoryBackgroundStyles.findById(backgroundStyles, current?.id ?: -1)
}
