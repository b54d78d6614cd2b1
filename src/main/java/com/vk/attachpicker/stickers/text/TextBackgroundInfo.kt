package com.vk.attachpicker.stickers.text

/**
 * The plate drawn behind a text sticker's lines: none while [color] is 0.
 */
class TextBackgroundInfo {
    /**
     * 0, the color of the "none" style, means no plate; any other ARGB color is drawn behind each
     * line.
     */
    @JvmField
    var color = 0
}
