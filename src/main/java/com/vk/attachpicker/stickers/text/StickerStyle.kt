package com.vk.attachpicker.stickers.text

/**
 * A part of a text sticker's look that the text dialog offers: a font or a background.
 */
interface StickerStyle {
    /**
     * Writes this style's part into [info], overwriting what the last style of the same kind
     * wrote.
     */
    fun applyTo(info: TextStickerInfo)
}
