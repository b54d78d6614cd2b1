package com.vk.attachpicker.stickers.text

import androidx.annotation.DrawableRes

/**
 * A background plate of a text sticker, of [plateColor] (0 for none), shown by its [iconRes].
 */
class BackgroundStyle(val id: Int, val name: String, @DrawableRes val iconRes: Int, private val plateColor: Int) : StickerStyle {

    override fun applyTo(info: TextStickerInfo) {
        info.backgroundId = id
        info.backgroundName = name
        // A plateColor of 0 turns the plate off, since TextSticker draws no plate for 0.
        info.background.color = plateColor
    }
}
