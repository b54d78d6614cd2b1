package com.vk.dto.stories.model

/**
 * An animated image picked as a sticker.
 */
class GifItem(val url: String)
