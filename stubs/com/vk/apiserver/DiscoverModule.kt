// Part of the API server stand-in (see ApiServer.kt): the discover feed and its sections, post
// bookmarks and reposts, hiding a feed's author and showing it again, friend requests and leaving a
// community.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object DiscoverModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("newsfeed.getDiscover") { call ->
            val feed = call.params["id"] ?: "discover"
            val bans = call.list("feed_bans").ints()
            val hiddenAds = call.list("hidden_ads").let { ads -> (0 until ads.length()).map { ads.getString(it) }.toSet() }
            val items = call.list("discover_items").filterObjects { item ->
                item.optString("feed", "discover") == feed &&
                    call.params["q"]?.let { item.optJSONObject("entry")?.optString("text")?.contains(it, true) == true } != false &&
                    item.optJSONObject("entry")?.optInt("owner_id") !in bans &&
                    item.optJSONObject("ads")?.optString("ad_data")?.let { it in hiddenAds || "all" in hiddenAds } != true
            }
            val from = call.params["start_from"]?.toIntOrNull() ?: throw ApiError(100, "start_from")
            val to = minOf(from + call.optInt("count", 10), items.length())
            val faves = call.list("fave_posts")
            val page = JSONArray((from until to).map { index ->
                JSONObject(items.getJSONObject(index).toString()).apply {
                    optJSONObject("entry")?.let { it.put("is_favorite", faves.indexOf(it) >= 0) }
                }
            })
            val owners = (0 until page.length()).mapNotNull { page.getJSONObject(it).optJSONObject("entry")?.optInt("owner_id") }.toSet()
            JSONObject().put("items", page)
                .put("next_from", if (to < items.length()) to.toString() else "")
                .put("title", call.list("discover_categories").filterObjects { it.optString("id") == feed }.optJSONObject(0)?.optString("title"))
                .put("profiles", call.list("users").filterObjects { it.optInt("id") in owners })
                .put("groups", call.list("groups").filterObjects { -it.optInt("id") in owners })
        }
        server.method("newsfeed.getDiscoverCategories") { call ->
            JSONObject().put("items", call.list("discover_categories")).put("selected", 0)
        }
        server.method("newsfeed.addBan") { call ->
            val bans = call.list("feed_bans")
            (call.params["user_ids"]?.let { call.ints("user_ids") } ?: emptyList<Int>())
                .plus(call.params["group_ids"]?.let { call.ints("group_ids").map { -it } } ?: emptyList())
                .filter { it !in bans.ints() }.forEach { bans.put(it) }
            1
        }
        server.method("newsfeed.deleteBan") { call ->
            val bans = call.list("feed_bans")
            (call.params["user_ids"]?.let { call.ints("user_ids") } ?: emptyList<Int>())
                .plus(call.params["group_ids"]?.let { call.ints("group_ids").map { -it } } ?: emptyList())
                .forEach { bans.removeInts(it) }
            1
        }
        server.method("fave.addPost") { call ->
            val post = JSONObject().put("owner_id", call.int("owner_id")).put("id", call.int("id"))
            call.list("fave_posts").let { if (it.indexOf(post) < 0) it.put(post) }
            1
        }
        server.method("wall.repost") { call ->
            val (ownerId, postId) = call.string("object").removePrefix("wall").split('_').map { it.toIntOrNull() ?: throw ApiError(100, "object") }
            val posts = call.list("posts")
            val me = call.caller
            val id = (0 until posts.length()).maxOfOrNull { posts.getJSONObject(it).optInt("id") }?.plus(1) ?: 1
            posts.put(JSONObject().put("id", id).put("owner_id", me).put("from_id", me).put("text", "")
                .put("copy_history", JSONArray().put(JSONObject().put("owner_id", ownerId).put("id", postId))))
            // VK's wall.repost answer also carries reposts_count and likes_count, which this stub
            // leaves out.
            JSONObject().put("success", 1).put("post_id", id)
        }
        server.method("friends.add") { call ->
            val userId = call.int("user_id")
            val me = call.caller.toString()
            val friends = call.data.optJSONObject("friends")?.optJSONArray(me) ?: throw ApiError(15, "Access denied")
            if (userId in friends.ints()) throw ApiError(242, "Already in friends")
            val sent = call.list("sent_friend_requests")
            when {
                call.list("friend_requests").removeObjects { it.optInt("user_id") == userId } > 0 -> {
                    friends.put(userId)
                    2
                }
                userId in sent.ints() -> 4
                else -> {
                    sent.put(userId)
                    1
                }
            }
        }
        server.method("friends.delete") { call ->
            val userId = call.int("user_id")
            val friends = call.data.optJSONObject("friends")?.optJSONArray(call.caller.toString()) ?: JSONArray()
            val result = JSONObject().put("success", 1)
            // Only the caller's friends and outgoing requests are checked. If there is just an
            // incoming request from user_id, this ends in error 100, whereas VK declines that
            // request and reports in_request_deleted.
            when {
                friends.removeInts(userId) -> result.put("friend_deleted", 1)
                call.list("sent_friend_requests").removeInts(userId) -> result.put("out_request_deleted", 1)
                else -> throw ApiError(100, "One of the parameters specified was missing or invalid: user_id")
            }
        }
    }

    private fun JSONArray.ints(): List<Int> = (0 until length()).map { optInt(it) }

    private fun JSONArray.indexOf(post: JSONObject): Int = (0 until length()).firstOrNull { i ->
        optJSONObject(i)?.let { it.optInt("owner_id") == post.optInt("owner_id") && it.optInt("id") == post.optInt("id") } == true
    } ?: -1

    private fun JSONArray.removeInts(value: Int): Boolean {
        val index = (0 until length()).firstOrNull { optInt(it) == value } ?: return false
        remove(index)
        return true
    }
}
