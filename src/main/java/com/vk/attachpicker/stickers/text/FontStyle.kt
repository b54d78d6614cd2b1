package com.vk.attachpicker.stickers.text

import android.graphics.Typeface

/**
 * A text sticker font: its typeface, name, size range and the shadow it is drawn with.
 */
class FontStyle(
    val typeface: Typeface,
    val name: String,
    val minSize: Float,
    val maxSize: Float,
    private val shadowRadius: Float = 0f,
    private val shadowColor: Int = 0
) {

    fun applyTo(info: TextStickerInfo) {
        info.typeface = typeface
        info.fontName = name
        info.shadow.radius = shadowRadius
        info.shadow.color = shadowColor
    }
}
