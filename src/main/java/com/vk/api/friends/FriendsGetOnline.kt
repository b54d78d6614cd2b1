/*
 * Asks for a user's online friends in the given order, DEFAULT_MODE being "hints", and reads the
 * answer as a plain array of ids.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Ids of a user's friends who are online now.
 */
class FriendsGetOnline(userId: Int, mode: String) : ApiRequest<List<Int>>("friends.getOnline") {

    init {
        addIntParam("user_id", userId)
        addParam("order", mode)
    }

    override fun parseResponse(json: JSONObject): List<Int> {
        val ids = json.getJSONArray("response")
        return (0 until ids.length()).map { ids.getInt(it) }
    }

    companion object {
        const val DEFAULT_MODE = "hints"
    }
}
