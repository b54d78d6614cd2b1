// Part of the API server stand-in (see ApiServer.kt): stories and their hashtags.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object StoriesModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("stories.getTopHashtags") { call ->
            val prefix = call.string("prefix").removePrefix("#").lowercase()
            val tags = call.list("hashtags")
            val items = JSONArray((0 until tags.length()).map { tags.getString(it) }.filter { it.startsWith(prefix) })
            JSONObject().put("count", items.length()).put("items", items)
        }
        server.method("execute.deleteStory") { call ->
            val ownerId = call.int("owner_id")
            val storyId = call.int("story_id")
            val removed = call.list("stories").removeObjects { it.optInt("owner_id") == ownerId && it.optInt("id") == storyId }
            if (removed == 0) throw ApiError(100, "One of the parameters specified was missing or invalid: story_id")
            stories(call)
        }
        server.method("execute.storiesDeleteBan") { call ->
            val ownerId = call.int("owners_ids")
            val bans = call.list("story_bans")
            val index = (0 until bans.length()).firstOrNull { bans.getInt(it) == ownerId }
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: owners_ids")
            bans.remove(index)
            stories(call)
        }
    }

    private fun stories(call: ApiCall): JSONObject {
        val bans = call.list("story_bans").let { bans -> (0 until bans.length()).map { bans.getInt(it) } }
        val items = call.list("stories").filterObjects { it.optInt("owner_id") !in bans }
        return JSONObject().put("count", items.length()).put("items", items)
    }
}
