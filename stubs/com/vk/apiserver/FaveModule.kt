// Part of the API server stand-in (see ApiServer.kt): bookmarks, liked things and document types.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object FaveModule : ApiModule {

    private val docTypeNames = listOf("", "Text documents", "Archives", "GIF", "Images", "Audio", "Video", "E-books", "Other")

    override fun register(server: ApiServer) {
        server.method("docs.getTypes") { call ->
            val ownerId = call.int("owner_id")
            val docs = call.list("docs").filterObjects { it.optInt("owner_id") == ownerId }
            val counts = (0 until docs.length()).groupingBy { docs.getJSONObject(it).optInt("type") }.eachCount()
            val items = counts.keys.sorted().map { JSONObject().put("id", it).put("name", docTypeNames.getOrElse(it) { "" }).put("count", counts[it]) }
            JSONObject().put("count", items.size).put("items", JSONArray(items))
        }
        server.method("fave.get") { call ->
            val tagId = params(call, "tag_id")?.toIntOrNull()
            val items = call.list("fave_items").filterObjects { item ->
                tagId == null || item.optJSONArray("tags")?.filterObjects { it.optInt("id") == tagId }?.length() ?: 0 > 0
            }
            val offset = call.optInt("offset", 0)
            val page = (offset until minOf(offset + call.optInt("count", 50), items.length())).map { items.getJSONObject(it) }
            JSONObject().put("count", items.length()).put("items", JSONArray(page))
                .put("profiles", call.list("fave_pages").filterObjects { it.has("user") }.let { pages -> JSONArray((0 until pages.length()).map { pages.getJSONObject(it).getJSONObject("user") }) })
        }
        server.method("fave.removePage") { call ->
            val userId = params(call, "user_id")?.toInt()
            val removed = call.list("fave_pages").removeObjects {
                if (userId != null) it.optJSONObject("user")?.optInt("id") == userId else it.optJSONObject("group")?.optInt("id") == call.int("group_id")
            }
            if (removed == 0) throw ApiError(100, "One of the parameters specified was missing or invalid: page not found")
            1
        }
        server.method("fave.removePost") { call ->
            val ownerId = call.int("owner_id")
            val id = call.int("id")
            call.list("fave_posts").removeObjects { it.optInt("owner_id") == ownerId && it.optInt("id") == id }
            call.list("fave_items").removeObjects { it.optJSONObject("post")?.let { post -> post.optInt("owner_id") == ownerId && post.optInt("id") == id } == true }
            1
        }
        server.method("fave.getTags") { call ->
            val tags = call.list("fave_tags")
            JSONObject().put("count", tags.length()).put("items", tags)
        }
        server.method("fave.setPageTags") { call ->
            val userId = params(call, "user_id")?.toInt()
            val page = call.list("fave_pages").filterObjects {
                if (userId != null) it.optJSONObject("user")?.optInt("id") == userId else it.optJSONObject("group")?.optInt("id") == call.int("group_id")
            }.optJSONObject(0) ?: throw ApiError(100, "One of the parameters specified was missing or invalid: page not found")
            val ids = params(call, "tag_ids")?.split(',')?.map { it.toInt() }.orEmpty()
            page.put("tags", call.list("fave_tags").filterObjects { it.optInt("id") in ids })
            1
        }
        server.method("fave.getPages") { call ->
            val type = params(call, "type")?.removeSuffix("s")
            val tagId = params(call, "tag_id")?.toIntOrNull()
            val pages = call.list("fave_pages").filterObjects { page ->
                (type == null || page.optString("type") == type) &&
                    (tagId == null || page.optJSONArray("tags")?.filterObjects { it.optInt("id") == tagId }?.length() ?: 0 > 0)
            }
            JSONObject().put("count", pages.length()).put("items", pages)
        }
    }

    private fun params(call: ApiCall, name: String) = call.params[name]?.takeIf { it.isNotEmpty() }
}
