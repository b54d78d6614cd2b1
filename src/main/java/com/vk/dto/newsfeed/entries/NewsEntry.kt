package com.vk.dto.newsfeed.entries

import com.vk.dto.newsfeed.Owner

/**
 * One item of a feed: a post, a photo, a video, ...; two items are the same when their type,
 * owner and id agree.
 */
open class NewsEntry(
    val type: String,
    val ownerId: Int,
    val id: Int,
    val text: String,
    val owner: Owner?
) {
    override fun equals(other: Any?) =
        other is NewsEntry && other.javaClass == javaClass && other.type == type && other.ownerId == ownerId && other.id == id

    /**
     * Built from the same three fields as equals; the two must stay in step.
     */
    override fun hashCode() = (type.hashCode() * 31 + ownerId) * 31 + id
}
