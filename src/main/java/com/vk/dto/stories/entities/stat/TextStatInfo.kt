package com.vk.dto.stories.entities.stat

/**
 * What a text sticker looked like, as the story statistics report it.
 */
data class TextStatInfo(
    val hint: String?,
    val fontName: String?,
    val sizeDp: Int,
    val colorHex: String,
    val backgroundName: String?,
    val alignment: String
)
