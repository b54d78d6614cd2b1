// Part of the API server stand-in (see ApiServer.kt): the user's photos and their search.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object PhotosModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("photos.getAll") { call -> photosPage(call) { true } }
        server.method("photos.search") { call ->
            val query = call.string("q").lowercase()
            photosPage(call) { it.optString("text").lowercase().contains(query) }
        }
    }

    private fun photosPage(call: ApiCall, accept: (JSONObject) -> Boolean): JSONObject {
        val ownerId = call.int("owner_id")
        val found = call.list("photos").filterObjects { it.optInt("owner_id") == ownerId && accept(it) }
        val offset = call.optInt("offset", 0)
        val end = minOf(offset + call.optInt("count", 50), found.length())
        return JSONObject().put("count", found.length()).put("items", JSONArray((offset until end).map { found.get(it) }))
    }
}
