/*
 * Requests a page of a community's members with the listed photo and sex fields, and collects them
 * into a VKList built with the answer's count.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * A page of a community's members; [filter] such as "friends" narrows it when given.
 */
class GroupsGetMembers(groupId: Int, offset: Int, count: Int, filter: String?) :
    ApiRequest<VKList<UserProfile>>("groups.getMembers") {

    init {
        addIntParam("group_id", groupId)
        addIntParam("offset", offset)
        addIntParam("count", count)
        addParam("fields", "photo_100,photo_50,sex")
        // Without a filter the parameter is left out entirely.
        if (filter != null) addParam("filter", filter)
    }

    override fun parseResponse(json: JSONObject): VKList<UserProfile> {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        // The list is given the answer's total count, which can be larger than the number of items
        // on this page.
        val members = VKList<UserProfile>(response.optInt("count"))
        for (i in 0 until items.length()) members.add(UserProfile(items.getJSONObject(i)))
        return members
    }
}
