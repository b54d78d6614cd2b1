/*
 * Builds a request for the sticker keyword dictionary, optionally for one chunk, and parses the
 * response object into a KeywordsDictionaryChunk.
 */
package b.h.c.z

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.KeywordsDictionaryChunk
import org.json.JSONObject

class StickersGetKeywords(chunk: Int = -1, chunksHash: String = "") : ApiRequest<KeywordsDictionaryChunk>("store.getStickersKeywords") {

    init {
        addIntParam("aliases", 1)
        addIntParam("all_products", 1)
        addIntParam("need_stickers", 0)
        // A negative chunk, such as the default -1, leaves the parameter out, and an empty hash
        // likewise leaves out chunks_hash.
        if (chunk >= 0) addIntParam("chunk", chunk)
        if (chunksHash.isNotEmpty()) addStringParam("chunks_hash", chunksHash)
    }

    override fun parseResponse(json: JSONObject) = KeywordsDictionaryChunk.parseChunk(json.getJSONObject("response"))
}
