package com.vk.api.docs

import com.vk.api.base.ApiRequest
import com.vk.api.base.Document
import org.json.JSONObject

/**
 * Searches documents by title; [searchOwn] includes the owner's own documents.
 */
class DocsSearch(private val query: String, ownerId: Int, searchOwn: Boolean, offset: Int, count: Int) :
    ApiRequest<DocsSearch.Result>("docs.search") {

    init {
        addParam("q", query)
        addIntParam("owner_id", ownerId)
        // The flag is sent as 1 or 0.
        addIntParam("search_own", if (searchOwn) 1 else 0)
        addIntParam("offset", offset)
        addIntParam("count", count)
    }

    override fun parseResponse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        val documents = (0 until items.length()).map { Document(items.getJSONObject(it)) }
        // count is this page's size and total is the server's count; the query goes back with the
        // documents it found.
        return Result(query, documents, documents.size, response.optInt("count"))
    }

    /**
     * The documents found for [query]: [count] on this page of [total].
     */
    class Result(val query: String, val documents: List<Document>, val count: Int, val total: Int)
}
