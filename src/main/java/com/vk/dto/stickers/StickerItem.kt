package com.vk.dto.stickers

import org.json.JSONObject

/**
 * One sticker: its id, its pack and the url of its first image.
 */
class StickerItem(val id: Int, val productId: Int, val imageUrl: String?) {

    companion object {
        /**
         * imageUrl is null when there is no images array or its first element is not an object.
         */
        @JvmStatic
        fun fromJson(json: JSONObject) = StickerItem(
            json.optInt("id"),
            json.optInt("product_id"),
            json.optJSONArray("images")?.optJSONObject(0)?.optString("url")
        )
    }
}
