package com.vk.attachpicker.stickers.text

/**
 * The plate drawn behind a text sticker's lines.
 */
class TextBackgroundInfo
