package com.vk.fave

import com.vk.api.base.ApiRequest
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FavePage
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveTag
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Loads and changes the user's bookmarks.
 */
object FaveController {

    /** Every bookmarked page of [type] ("" for all), of the tag [tagId] if given. */
    fun getAllPages(type: String, tagId: Int?, metaInfo: FaveMetaInfo): Observable<FaveResponseEntries> =
        FaveGetPages(type, tagId, metaInfo).toUiObservable()

    /** Every tag the user has. */
    fun getTags(): Observable<List<FaveTag>> = FaveGetTags().toUiObservable()

    /** Gives [page] exactly [tags]; emits true once the server has them. */
    fun setPageTags(page: FavePage, tags: Collection<FaveTag>): Observable<Boolean> =
        FaveSetPageTags(page, tags).toUiObservable().doOnNext {
            page.tags.clear()
            page.tags.addAll(tags)
        }

    private class FaveGetTags : ApiRequest<List<FaveTag>>("fave.getTags") {
        override fun parseResponse(json: JSONObject): List<FaveTag> {
            val items = json.getJSONObject("response").getJSONArray("items")
            return (0 until items.length()).map { FaveTag(items.getJSONObject(it)) }
        }
    }

    private class FaveSetPageTags(page: FavePage, tags: Collection<FaveTag>) : ApiRequest<Boolean>("fave.setPageTags") {
        init {
            val ownerId = page.owner.uid
            if (ownerId > 0) addIntParam("user_id", ownerId) else addIntParam("group_id", -ownerId)
            addParam("tag_ids", tags.joinToString(",") { it.id.toString() })
        }

        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
    }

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
