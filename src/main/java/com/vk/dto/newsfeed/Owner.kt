package com.vk.dto.newsfeed

import org.json.JSONObject

/**
 * The author of a post: a user (positive uid) or a community (negative uid).
 */
class Owner(
    @JvmField val uid: Int,
    @JvmField val name: String?,
    @JvmField val photo: String?
) {
    companion object {
        @JvmStatic
        fun fromUser(json: JSONObject) = Owner(
            json.optInt("id"),
            "${json.optString("first_name")} ${json.optString("last_name")}".trim(),
            json.optString("photo_100", null)
        )

        @JvmStatic
        fun fromGroup(json: JSONObject) = Owner(-json.optInt("id"), json.optString("name"), json.optString("photo_100", null))
    }
}
