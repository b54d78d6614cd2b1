package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Puts a sticker first among the photo editor's recent stickers.
 */
class PhotosAddEditorRecentSticker(stickerId: Int) : ApiRequest<Boolean>("photos.addEditorRecentSticker") {

    init {
        // The server's answer is read in parseResponse.
        addIntParam("sticker_id", stickerId)
    }

    /**
     * True only for a response of 1. A missing value gives false.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
