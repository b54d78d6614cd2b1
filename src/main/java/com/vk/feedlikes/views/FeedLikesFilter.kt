package com.vk.feedlikes.views

/**
 * Which kinds of liked things the feed of likes shows.
 */
enum class FeedLikesFilter(private val types: String) {
    ALL(""),
    POSTS("post"),
    PHOTOS("photo"),
    VIDEOS("video");

    /**
     * Empty for ALL.
     */
    fun likeTypes(): String = types

    companion object {
        @JvmStatic
        fun allLikeTypes(): String = values().filter { it != ALL }.joinToString(",") { it.types }
    }
}
