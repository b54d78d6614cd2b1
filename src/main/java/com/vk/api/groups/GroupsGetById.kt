/*
 * Loads one community by id and builds a Group from the first element of the response array; an
 * empty array makes parsing throw.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.group.Group
import org.json.JSONObject

/**
 * Loads one community.
 */
class GroupsGetById(groupId: Int) : ApiRequest<Group>("groups.getById") {

    init {
        addIntParam("group_id", groupId)
    }

    override fun parseResponse(json: JSONObject) = Group(json.getJSONArray("response").getJSONObject(0))
}
