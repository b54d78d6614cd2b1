// Part of the API server stand-in (see ApiServer.kt): users, communities and their short addresses, friends online,
// notifications, promoted posts and the photo editor's recent stickers.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object CommunityModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("users.get") { call ->
            val ids = if (call.params["user_ids"].isNullOrEmpty()) emptyList() else call.ints("user_ids")
            JSONArray(ids.mapNotNull { id -> call.list("users").filterObjects { it.optInt("id") == id }.optJSONObject(0) })
        }
        server.method("friends.getOnline") { call ->
            val ids = call.friends(call.int("user_id"))
            JSONArray(call.list("users").filterObjects { it.optInt("id") in ids && it.optJSONObject("online_info")?.optBoolean("is_online") == true }
                .let { online -> (0 until online.length()).map { online.getJSONObject(it).getInt("id") } })
        }
        server.method("groups.getById") { call ->
            val group = group(call)
            val members = group.optJSONArray("members") ?: return@method JSONArray().put(group)
            val member = (0 until members.length()).any { members.getInt(it) == call.caller }
            JSONArray().put(JSONObject(group.toString()).put("is_member", if (member) 1 else 0))
        }
        server.method("utils.resolveScreenName") { call ->
            val name = call.string("screen_name")
            val user = call.list("users").filterObjects { it.optString("screen_name") == name || "id${it.optInt("id")}" == name }.optJSONObject(0)
            val group = call.list("groups").filterObjects { it.optString("screen_name") == name || "club${it.optInt("id")}" == name }.optJSONObject(0)
            when {
                user != null -> JSONObject().put("type", "user").put("object_id", user.getInt("id"))
                group != null -> JSONObject().put("type", "group").put("object_id", group.getInt("id"))
                else -> JSONArray()
            }
        }
        server.method("groups.getMembers") { call ->
            val members = group(call).optJSONArray("members") ?: JSONArray()
            val ids = (0 until members.length()).map { members.getInt(it) }
            val page = ids.drop(call.optInt("offset", 0)).take(call.optInt("count", 100))
            val users = JSONArray(page.mapNotNull { id -> call.list("users").filterObjects { it.optInt("id") == id }.optJSONObject(0) })
            JSONObject().put("count", ids.size).put("items", users)
        }
        server.method("groups.join") { call ->
            val group = group(call)
            val members = group.optJSONArray("members") ?: JSONArray().also { group.put("members", it) }
            val userId = call.caller
            if ((0 until members.length()).none { members.getInt(it) == userId }) members.put(userId)
            1
        }
        server.method("internal.hideUserNotification") { call ->
            val id = call.int("notification_id")
            if (call.list("user_notifications").removeObjects { it.optInt("id") == id } == 0) {
                throw ApiError(100, "One of the parameters specified was missing or invalid: notification_id")
            }
            1
        }
        server.method("newsfeed.hidePromoAds") { call ->
            call.list("hidden_ads").put(call.params["ad_data"] ?: "all")
            1
        }
        server.method("newsfeed.markDiscoverBadgeViewed") { call ->
            call.data.put("discover_badge", false)
            1
        }
        server.method("photos.addEditorRecentSticker") { call ->
            val id = call.int("sticker_id")
            if (call.list("stickers").filterObjects { it.optInt("id") == id }.length() == 0) {
                throw ApiError(100, "One of the parameters specified was missing or invalid: sticker_id")
            }
            val recent = call.list("editor_recent_stickers")
            val ids = listOf(id) + (0 until recent.length()).map { recent.getInt(it) }.filter { it != id }
            call.data.put("editor_recent_stickers", JSONArray(ids))
            1
        }
    }

    private fun group(call: ApiCall): JSONObject {
        val id = call.int("group_id")
        return call.list("groups").filterObjects { it.optInt("id") == id }.optJSONObject(0)
            ?: call.list("catalog_groups").filterObjects { it.optInt("id") == id }.optJSONObject(0)
            ?: throw ApiError(100, "One of the parameters specified was missing or invalid: group_id")
    }
}
