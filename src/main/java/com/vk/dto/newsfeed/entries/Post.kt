package com.vk.dto.newsfeed.entries

import com.vk.dto.newsfeed.Owner

/**
 * A wall post with its like and bookmark state.
 */
open class Post(
    ownerId: Int,
    postId: Int,
    text: String,
    owner: Owner?,
    var isLiked: Boolean = false,
    var likesCount: Int = 0,
    var isFaved: Boolean = false
) : NewsEntry("post", ownerId, postId, text, owner) {

    val postId: Int get() = id

    /** The post's address on the site. */
    val link: String get() = "https://vk.com/wall${ownerId}_$postId"
}
