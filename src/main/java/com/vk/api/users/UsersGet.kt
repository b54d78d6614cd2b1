/*
 * Loads the profiles of the given user ids with the requested fields, in the order of the response
 * array.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * Loads users by id with the given fields.
 */
class UsersGet(userIds: IntArray, fields: Array<String>) : ApiRequest<List<UserProfile>>("users.get") {

    init {
        // Ids and field names are each sent as one comma-joined string, so ids 1, 2 become "1,2".
        addParam("user_ids", userIds.joinToString(","))
        addParam("fields", fields.joinToString(","))
    }

    override fun parseResponse(json: JSONObject): List<UserProfile> {
        val items = json.getJSONArray("response")
        return (0 until items.length()).map { UserProfile(items.getJSONObject(it)) }
    }
}
