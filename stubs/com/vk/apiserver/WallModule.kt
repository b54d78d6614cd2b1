// Part of the API server stand-in (see ApiServer.kt): wall posts, comments, posting settings
// and the feed of likes.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object WallModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("execute.wallPost") { call ->
            val posts = call.list("posts")
            val ownerId = call.optInt("owner_id", call.caller)
            val post = JSONObject()
                .put("id", (0 until posts.length()).maxOfOrNull { posts.getJSONObject(it).optInt("id") }?.plus(1) ?: 1)
                .put("owner_id", ownerId)
                .put("from_id", if (call.optInt("from_group", 0) == 1) ownerId else call.caller)
                .put("text", call.params["message"].orEmpty())
                .put("attachments", call.params["attachments"].orEmpty().trim())
                .put("marked_as_ads", call.params["mark_as_ads"] == "1")
                .put("comments_closed", call.params["close_comments"] == "1")
                .put("friends_only", call.optInt("friends_only", 0) == 1)
            posts.put(post)
            withOwners(call, post)
        }
        server.method("execute.wallEdit") { call ->
            val post = find(call.list("posts"), call.int("owner_id"), "id", call.int("post_id"))
            call.params["message"]?.let { post.put("text", it) }
            call.params["attachments"]?.let { post.put("attachments", it.trim()) }
            withOwners(call, post)
        }
        server.method("execute.editComment") { call ->
            val comment = find(call.list("comments"), call.int("owner_id"), "id", call.int("comment_id"))
            call.params["message"]?.let { comment.put("text", it) }
            withOwners(call, comment)
        }
        server.method("execute.getPostingSettings") { call ->
            val ownerId = call.int("owner_id")
            call.list("posting_settings").filterObjects { it.optInt("owner_id") == ownerId }.optJSONObject(0)
                ?: throw ApiError(15, "Access denied: no posting on wall $ownerId")
        }
        server.method("execute.getFeedLikes") { call ->
            val types = call.string("like_types").split(',').toSet()
            val likes = call.list("likes").filterObjects { it.optString("type") in types }
            val from = call.params["start_from"]?.takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: throw ApiError(100, "start_from") } ?: 0
            val to = minOf(from + PAGE, likes.length())
            val items = JSONArray((from until to).map { likes.getJSONObject(it) })
            JSONObject().put("items", items).put("next_from", if (to < likes.length()) to.toString() else "")
        }
    }

    private fun find(items: JSONArray, ownerId: Int, key: String, id: Int): JSONObject =
        items.filterObjects { it.optInt("owner_id") == ownerId && it.optInt(key) == id }.optJSONObject(0)
            ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $key")

    private fun withOwners(call: ApiCall, item: JSONObject): JSONObject {
        val ownerId = item.optInt("owner_id")
        return JSONObject()
            .put("items", JSONArray().put(item))
            .put("profiles", call.list("users").filterObjects { it.optInt("id") == ownerId })
            .put("groups", call.list("groups").filterObjects { -it.optInt("id") == ownerId })
    }

    private const val PAGE = 10
}
