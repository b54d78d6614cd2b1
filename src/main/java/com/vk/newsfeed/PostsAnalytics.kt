package com.vk.newsfeed

import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.data.Analytics

/**
 * Reports the moves between the feeds' screens.
 */
object PostsAnalytics {

    /** A move of [type] from the screen [ref] to [target], about [item] when one was opened. */
    fun logTransition(item: DiscoverItem? = null, type: String = "open", ref: String, target: String? = null) {
        val post = item?.entry as? Post
        Analytics.event("feed_transition").put("type", type).put("ref", ref).put("target", target)
            .put("track_code", item?.trackCode).put("post", post?.let { "${it.ownerId}_${it.postId}" }).send()
    }
}
