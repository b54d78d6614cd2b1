package com.vk.api.docs

import com.vk.api.base.ApiRequest
import com.vk.api.base.Document
import org.json.JSONObject

/**
 * Loads one document afresh, with a link that is valid now; fails when the document is gone.
 */
class DocsGetById(document: Document) : ApiRequest<Document>("docs.getById") {

    init {
        // Addressed as owner_id, e.g. owner 5 and document 12 give "5_12".
        addParam("docs", "${document.ownerId}_${document.id}")
    }

    /**
     * Reads only the first entry; an empty array throws, which fails the request.
     */
    override fun parseResponse(json: JSONObject) = Document(json.getJSONArray("response").getJSONObject(0))
}
