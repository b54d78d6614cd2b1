package com.vk.attachpicker.stickers.selection.model

/**
 * A sticker offered by the editor's sticker selector: its id, image and the words it was found by.
 */
class Sticker(val id: Int, val url: String, val assist: String)
