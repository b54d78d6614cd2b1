// Part of the API server stand-in (see ApiServer.kt): the video search with its filters and the
// artists' pages of the music catalog.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object MediaCatalogModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("video.search") { call ->
            val query = call.string("q").lowercase()
            var videos = objects(call.list("videos")).filter { video ->
                query in video.optString("title").lowercase() &&
                    (call.optInt("hd", 0) == 0 || video.optInt("hd") == 1) &&
                    (call.optInt("adult", 0) == 1 || video.optInt("adult") == 0) &&
                    video.optInt("duration") <= call.optInt("shorter", Int.MAX_VALUE) &&
                    video.optInt("date") >= call.optInt("date_from", 0)
            }
            when (call.optInt("sort", 0)) {
                1 -> videos = videos.sortedByDescending { it.optInt("date") }
                2 -> videos = videos.sortedByDescending { it.optInt("duration") }
            }
            val owners = videos.map { it.optInt("owner_id") }
            val ids = videos.map { "${it.optInt("owner_id")}_${it.optInt("id")}" }
            val block = JSONObject().put("id", "search_results").put("data_type", "videos").put("layout", JSONObject().put("name", "list")).put("items", JSONArray(ids))
            JSONObject().put("section", JSONObject().put("id", "search").put("title", query).put("blocks", JSONArray(listOf(block))))
                .put("videos", JSONArray(videos))
                .put("profiles", call.list("users").filterObjects { it.optInt("id") in owners })
                .put("groups", JSONArray((objects(call.list("groups")) + objects(call.list("catalog_groups"))).filter { -it.optInt("id") in owners }))
        }
        server.method("audio.getAudiosByArtist") { call ->
            val items = call.list("audios").filterObjects { it.optString("artist_id") == call.string("artist_id") }
            JSONObject().put("count", items.length()).put("items", items)
        }
    }
}
