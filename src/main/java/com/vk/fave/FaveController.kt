package com.vk.fave

import com.vk.api.base.ApiRequest
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FavePage
import com.vk.fave.entities.FaveResponseEntries
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Loads and changes the user's bookmarks.
 */
object FaveController {

    /** Every bookmarked page of [type] ("" for all), of the tag [tagId] if given. */
    fun getAllPages(type: String, tagId: Int?, metaInfo: FaveMetaInfo): Observable<FaveResponseEntries> =
        FaveGetPages(type, tagId, metaInfo).toUiObservable()

    private class FaveGetPages(type: String, tagId: Int?, metaInfo: FaveMetaInfo) : ApiRequest<FaveResponseEntries>("fave.getPages") {
        init {
            if (type.isNotEmpty()) addParam("type", type)
            tagId?.let { addIntParam("tag_id", it) }
            addParam("source", metaInfo.source)
            metaInfo.refSource?.let { addParam("ref", it) }
        }

        override fun parseResponse(json: JSONObject): FaveResponseEntries {
            val items = json.getJSONObject("response").getJSONArray("items")
            return FaveResponseEntries((0 until items.length()).map { FavePage(items.getJSONObject(it)) })
        }
    }
}
