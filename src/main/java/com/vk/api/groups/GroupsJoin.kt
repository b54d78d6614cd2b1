/*
 * Asks to join a community. setRef and setSource add optional parameters; they must be called
 * before the request runs, since execute reads the parameters at that moment.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Joins a community; true when the server accepted it.
 */
class GroupsJoin(groupId: Int, notify: Boolean) : ApiRequest<Boolean>("groups.join") {

    init {
        addIntParam("group_id", groupId)
        addIntParam("notify", if (notify) 1 else 0)
    }

    fun setRef(ref: String) = addParam("ref", ref)

    fun setSource(source: String) = addParam("source", source)

    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
