/*
 * Deletes an owner's document by id; the result is true only when the answer's response equals 1.
 */
package com.vk.api.docs

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Deletes one of an owner's documents.
 */
class DocsDelete(ownerId: Int, documentId: Int) : ApiRequest<Boolean>("docs.delete") {

    init {
        addIntParam("owner_id", ownerId)
        addIntParam("doc_id", documentId)
    }

    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
