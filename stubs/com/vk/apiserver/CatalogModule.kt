// Part of the API server stand-in (see ApiServer.kt): catalogs of music, video, stickers, friends,
// communities and shopping, their sections, filters and search, and the writes made from them.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object CatalogModule : ApiModule {

    private const val PAGE_SIZE = 3

    override fun register(server: ApiServer) {
        server.method("catalog.getCatalog") { call ->
            val catalog = catalogs(call).optJSONObject(call.string("entry_point")) ?: throw ApiError(100, "Unknown entry point")
            val sections = catalog.getJSONArray("sections").let { ids -> (0 until ids.length()).map { section(call, ids.getString(it), null) } }
                .map { JSONObject(it.toString().replace("{artist_id}", call.params["artist_id"].orEmpty())) }
            extended(call, sections).put("catalog", JSONObject().put("default_section", catalog.opt("default_section")).put("sections", JSONArray(sections)))
        }
        server.method("catalog.getSection") { call ->
            val section = section(call, call.string("section_id"), call.params["start_from"])
            extended(call, listOf(section)).put("section", section)
        }
        server.method("catalog.search") { call ->
            val query = call.string("query").lowercase()
            val entryPoint = call.string("entry_point")
            val items = searchable(call, entryPoint).filter { (_, title) -> query.isNotEmpty() && query in title.lowercase() }.map { it.first }
            val dataType = catalogs(call).optJSONObject(entryPoint)?.optString("search_type") ?: "groups"
            val block = JSONObject().put("id", "search_results").put("data_type", dataType).put("layout", JSONObject().put("name", "list")).put("items", JSONArray(items))
            val section = JSONObject().put("id", "search").put("title", query).put("blocks", JSONArray(listOf(block)))
            extended(call, listOf(section)).put("section", section)
        }
        server.method("catalog.replaceBlocks") { call ->
            val replacements = call.list("catalog_replacements").filterObjects { it.optString("id") in call.string("replacement_ids").split(',') }
            if (replacements.length() == 0) throw ApiError(100, "One of the parameters specified was missing or invalid: replacement_ids")
            val result = JSONArray()
            for (i in 0 until replacements.length()) {
                val replacement = replacements.getJSONObject(i)
                selectFilter(call, replacement.getString("id"))
                result.put(JSONObject().put("from_block_ids", replacement.getJSONArray("from_block_ids")).put("to_blocks", blocks(call, replacement.getJSONArray("to_blocks"))))
            }
            extended(call, listOf(JSONObject().put("blocks", JSONArray((0 until result.length()).flatMap { objects(result.getJSONObject(it).getJSONArray("to_blocks")) }))))
                .put("replacements", result)
        }
        server.method("catalog.reorderItems") { call ->
            val block = call.list("catalog_blocks").filterObjects { it.optString("id") == call.string("content_id") }.optJSONObject(0)
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: content_id")
            block.put("items", JSONArray(call.string("item_ids").split(',')))
            1
        }
        server.method("groups.leave") { call ->
            val group = groups(call).firstOrNull { it.optInt("id") == call.int("group_id") }
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: group_id")
            group.optJSONArray("members")?.removeAll(call.caller)
            1
        }
        server.method("video.deleteAlbum") { call ->
            val removed = call.list("video_albums").removeObjects { it.optInt("id") == call.int("album_id") && it.optInt("owner_id") == call.int("owner_id") }
            if (removed == 0) throw ApiError(100, "One of the parameters specified was missing or invalid: album_id")
            1
        }
        server.method("store.buyProduct") { call ->
            val pack = call.list("sticker_packs").filterObjects { it.optInt("id") == call.int("product_id") }.optJSONObject(0)
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: product_id")
            if (!pack.optBoolean("available", true)) throw ApiError(1500, "Product is not available")
            requirePaid(pack)
            pack.put("purchased", true)
            1
        }
        server.method("store.giftProduct") { call ->
            val pack = call.list("sticker_packs").filterObjects { it.optInt("id") == call.int("product_id") && it.optBoolean("gift_available", true) }.optJSONObject(0)
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: product_id")
            requirePaid(pack)
            call.list("sticker_gifts").put(JSONObject().put("product_id", call.int("product_id")).put("user_id", call.int("user_id")))
            1
        }
        server.method("friends.get") { call ->
            val friends = call.friends(call.optInt("user_id", call.caller))
            // The real friends.get returns bare user ids unless fields are asked for. This stub
            // ignores any fields parameter and always returns the whole user objects from the
            // data.
            val items = call.list("users").filterObjects { it.optInt("id") in friends }
            JSONObject().put("count", items.length()).put("items", items)
        }
        server.method("friends.markRequestsAsViewed") { call -> call.data.put("friend_requests_viewed", true); 1 }
    }

    /** A pack with a price is granted only once paid for: `paid`, which only a test's own call sets. */
    private fun requirePaid(pack: JSONObject) {
        if (!pack.optBoolean("free") && !pack.optBoolean("paid")) throw ApiError(1503, "Payment required: the pack is not paid for")
    }

    private fun catalogs(call: ApiCall): JSONObject = call.data.optJSONObject("catalogs") ?: JSONObject()

    private fun blocks(call: ApiCall, ids: JSONArray): JSONArray {
        val all = call.list("catalog_blocks")
        return JSONArray((0 until ids.length()).mapNotNull { i -> all.filterObjects { it.optString("id") == ids.getString(i) }.optJSONObject(0) }
            .map { if (it.optBoolean("callers_friends")) JSONObject(it.toString()).put("items", JSONArray(call.friends(call.caller).map(Int::toString))) else it })
    }

    /** A page of section [id]: [PAGE_SIZE] blocks from [startFrom], with the next page's start. */
    private fun section(call: ApiCall, id: String, startFrom: String?): JSONObject {
        val section = call.list("catalog_sections").filterObjects { it.optString("id") == id }.optJSONObject(0)
            ?: throw ApiError(100, "One of the parameters specified was missing or invalid: section_id")
        val blocks = blocks(call, section.getJSONArray("blocks"))
        val start = startFrom?.toIntOrNull() ?: 0
        val result = JSONObject(section.toString()).put("blocks", JSONArray(objects(blocks).drop(start).take(PAGE_SIZE)))
        if (start + PAGE_SIZE < blocks.length()) result.put("next_from", (start + PAGE_SIZE).toString()) else result.remove("next_from")
        return result
    }

    /** The answer's items: every group, video, pack, artist and link that [sections] name. */
    private fun extended(call: ApiCall, sections: List<JSONObject>): JSONObject {
        val ids = sections.flatMap { objects(it.optJSONArray("blocks") ?: JSONArray()) }
            .flatMap { block -> block.optJSONArray("items")?.let { items -> (0 until items.length()).map { items.getString(it) } }.orEmpty() }.toSet()
        val result = JSONObject()
        val videos = call.list("videos").filterObjects { "${it.optInt("owner_id")}_${it.optInt("id")}" in ids }
        val owners = objects(videos).map { it.optInt("owner_id") }
        result.put("groups", JSONArray(groups(call).filter { it.optInt("id").toString() in ids || -it.optInt("id") in owners }.map { group ->
            val members = group.optJSONArray("members") ?: return@map group
            JSONObject(group.toString()).put("is_member", if ((0 until members.length()).any { members.getInt(it) == call.caller }) 1 else 0)
        }))
        result.put("profiles", call.list("users").filterObjects { it.optInt("id").toString() in ids || it.optInt("id") in owners })
        result.put("videos", videos)
        result.put("video_albums", call.list("video_albums").filterObjects { "${it.optInt("owner_id")}_${it.optInt("id")}" in ids })
        for (key in listOf("sticker_packs", "artists", "links")) result.put(key, call.list(key).filterObjects { it.optString("id") in ids })
        return result
    }

    private fun JSONArray.removeAll(value: Int) {
        for (i in length() - 1 downTo 0) if (getInt(i) == value) remove(i)
    }

    private fun groups(call: ApiCall) = objects(call.list("groups")) + objects(call.list("catalog_groups"))

    private fun searchable(call: ApiCall, entryPoint: String): List<Pair<String, String>> = when (catalogs(call).optJSONObject(entryPoint)?.optString("search_type")) {
        "videos" -> objects(call.list("videos")).map { "${it.optInt("owner_id")}_${it.optInt("id")}" to it.optString("title") }
        "artists" -> objects(call.list("artists")).map { it.optString("id") to it.optString("name") }
        "users" -> objects(call.list("users")).map { it.optInt("id").toString() to "${it.optString("first_name")} ${it.optString("last_name")}" }
        else -> groups(call).map { it.optInt("id").toString() to it.optString("name") }
    }

    private fun selectFilter(call: ApiCall, filterId: String) {
        for (section in objects(call.list("catalog_sections"))) {
            val filters = section.optJSONArray("filters") ?: continue
            if (objects(filters).none { it.optString("id") == filterId }) continue
            objects(filters).forEach { it.put("selected", it.optString("id") == filterId) }
        }
    }
}
