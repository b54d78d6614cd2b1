package com.vk.newsfeed.posting.dto

import org.json.JSONObject

/**
 * Reads what the user may do when posting on a wall.
 */
object PostingSettings {

    @JvmStatic
    fun parse(json: JSONObject) = PostingSettingsInfo(
        json.optBoolean("can_mark_as_ads"),
        json.optBoolean("can_close_comments"),
        json.optBoolean("can_post_friends_only"),
        json.optBoolean("can_sign")
    )
}

/**
 * What the user may do when posting on one wall.
 */
class PostingSettingsInfo(
    val canMarkAsAds: Boolean,
    val canCloseComments: Boolean,
    val canPostFriendsOnly: Boolean,
    val canSign: Boolean
) {
    companion object {
        @JvmStatic
        fun empty() = PostingSettingsInfo(false, false, false, false)
    }
}
