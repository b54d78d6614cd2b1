/*
 * Requests one page of an owner's documents, starting at offset, and turns the answer into a
 * VkPaginationList of Document.
 */
package com.vk.api.docs

import com.vk.api.base.ApiRequest
import com.vk.api.base.Document
import com.vk.api.base.VkPaginationList
import org.json.JSONObject

/**
 * A page of an owner's documents of one type (0 for all types).
 */
class DocsGetRequest(ownerId: Int, private val offset: Int, count: Int, type: Int) :
    ApiRequest<VkPaginationList<Document>>("docs.get") {

    init {
        addIntParam("owner_id", ownerId)
        addIntParam("offset", offset)
        addIntParam("count", count)
        addIntParam("type", type)
    }

    override fun parseResponse(json: JSONObject): VkPaginationList<Document> {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        val documents = (0 until items.length()).mapTo(ArrayList()) { Document(items.getJSONObject(it)) }
        val total = response.optInt("count")
        // More pages follow while offset plus this page's size is below the total. For example,
        // offset 20 with 10 items of 35 gives 30 < 35, which is true.
        return VkPaginationList(documents, total, offset + documents.size < total)
    }
}
