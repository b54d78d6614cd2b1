package com.vk.dto.stories.model

/**
 * What a sticker on a story or photo was made from.
 */
enum class StickerType {
    STICKER,
    EMOJI
}
