/*
 * Fetches favorite stickers and builds a StickerItem from each object in the response's items
 * array.
 */
package b.h.c.z

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.StickerItem
import org.json.JSONObject

class StickersGetFavoriteStickers : ApiRequest<List<StickerItem>>("store.getFavoriteStickers") {

    override fun parseResponse(json: JSONObject): List<StickerItem> {
        val responseJson = json.optJSONObject("response")
        val items = responseJson.optJSONArray("items")
        // Entries that are not objects are dropped by mapNotNull, and a missing items array makes
        // the non-null assertion throw.
        return items?.let {
            (0..items.length() - 1).mapNotNull { i -> items.optJSONObject(i)?.let { StickerItem.fromJson(it) } }
        }!!
    }
}
