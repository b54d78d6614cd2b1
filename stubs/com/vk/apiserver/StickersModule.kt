// Part of the API server stand-in (see ApiServer.kt): favourite and recent stickers, keywords.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object StickersModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("store.getFavoriteStickers") { call -> stickers(call, "favorite_stickers") }
        server.method("messages.getRecentStickers") { call -> stickers(call, "recent_stickers") }
        server.method("store.getStickersKeywords") { call ->
            val chunks = call.list("keyword_chunks")
            val hash = call.data.optString("keyword_chunks_hash")
            val index = call.optInt("chunk", 0)
            if (index !in 0 until chunks.length()) throw ApiError(100, "One of the parameters specified was missing or invalid: chunk")
            val result = JSONObject().put("chunks_count", chunks.length()).put("chunks_hash", hash).put("chunk", index)
            if (call.params["chunks_hash"] != hash) result.put("dictionary", chunks.getJSONArray(index))
            result
        }
    }

    private fun stickers(call: ApiCall, key: String): JSONObject {
        val ids = call.list(key).let { ids -> (0 until ids.length()).map { ids.getInt(it) } }
        val all = call.list("stickers")
        val items = JSONArray(ids.mapNotNull { id -> all.filterObjects { it.optInt("id") == id }.optJSONObject(0) })
        return JSONObject().put("count", items.length()).put("items", items)
    }
}
