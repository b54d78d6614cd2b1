package com.vk.attachpicker.stickers.text

/**
 * The shadow layer a text sticker's paint gets.
 */
class ShadowLayerInfo {
    /**
     * Drawn only when radius is above 0, in color as an ARGB int.
     */
    @JvmField
    var radius = 0f
    @JvmField
    var color = 0
}
