package com.vk.dto.newsfeed.entries

/**
 * A promoted post: the post itself and the data that identifies its ad block.
 */
class PromoPost(val post: Post, val adData: String?) :
    NewsEntry("ads_post", post.ownerId, post.id, post.text, post.owner)
