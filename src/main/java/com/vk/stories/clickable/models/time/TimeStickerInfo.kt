package com.vk.stories.clickable.models.time

/**
 * A clock sticker: the moment it shows.
 */
class TimeStickerInfo(val timeMillis: Long)
