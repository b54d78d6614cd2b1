// Part of the API server stand-in (see ApiServer.kt): documents.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object DocsModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("docs.get") { call ->
            val ownerId = call.int("owner_id")
            val type = call.optInt("type", 0)
            page(call, call.list("docs").filterObjects { it.optInt("owner_id") == ownerId && (type == 0 || it.optInt("type") == type) })
        }
        server.method("docs.search") { call ->
            val query = call.string("q").lowercase()
            if (query.length > 512) throw ApiError(100, "One of the parameters specified was missing or invalid: q should be not more 512 letters length")
            val ownerId = call.optInt("owner_id", 0)
            val own = call.optInt("search_own", 0) == 1
            page(call, call.list("docs").filterObjects {
                it.optString("title").lowercase().contains(query) && (own || it.optInt("owner_id") != ownerId)
            })
        }
        server.method("docs.getById") { call ->
            val ids = call.string("docs").split(',').toSet()
            call.list("docs").filterObjects { "${it.optInt("owner_id")}_${it.optInt("id")}" in ids }
        }
        server.method("docs.delete") { call ->
            val ownerId = call.int("owner_id")
            val id = call.int("doc_id")
            if (call.list("docs").removeObjects { it.optInt("owner_id") == ownerId && it.optInt("id") == id } == 0) {
                throw ApiError(1150, "Invalid document id")
            }
            1
        }
    }

    private fun page(call: ApiCall, found: JSONArray): JSONObject {
        val offset = call.optInt("offset", 0)
        val items = (offset until minOf(offset + call.optInt("count", 50), found.length())).map { found.getJSONObject(it) }
        return JSONObject().put("count", found.length()).put("items", JSONArray(items))
    }
}
