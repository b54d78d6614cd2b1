package com.vk.dto.newsfeed.entries

import com.vk.dto.newsfeed.Owner

/**
 * One item of a feed: a post, a photo, a video, ...
 */
open class NewsEntry(
    val type: String,
    val ownerId: Int,
    val id: Int,
    val text: String,
    val owner: Owner?
)
