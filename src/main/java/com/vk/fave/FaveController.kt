/*
 * Builds the bookmark requests and hands each to callers as an Observable. Every public function
 * creates one private ApiRequest subclass, which adds its parameters in its init block and turns
 * the server's JSON into a result in parseResponse. Removal and tagging both tell users from
 * communities by the sign of the owner id: a positive id is sent as user_id, and any other id is
 * negated and sent as group_id. setPageTags is the only call that also changes local state,
 * copying the new tags into the page when a result arrives.
 */
package com.vk.fave

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveItemsList
import com.vk.fave.entities.FaveItemsResponse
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

    /** [count] bookmarks from [offset] on, of the tag [tagId] if given. */
    fun getItems(tagId: Int?, offset: Int, count: Int): Observable<FaveItemsResponse> =
        FaveGet(tagId, offset, count).toUiObservable()

    /** Takes [page] out of the bookmarks. */
    fun removePage(page: FavePage): Observable<Boolean> = FaveRemove("fave.removePage", page.owner.uid, null).toUiObservable()

    /** Takes the post [entry] out of the bookmarks. */
    fun removePost(entry: NewsEntry): Observable<Boolean> = FaveRemove("fave.removePost", entry.ownerId, entry.id).toUiObservable()

    /** Every tag the user has. */
    fun getTags(): Observable<List<FaveTag>> = FaveGetTags().toUiObservable()

    /** Gives [page] exactly [tags]; emits true once the server has them. */
    fun setPageTags(page: FavePage, tags: Collection<FaveTag>): Observable<Boolean> =
        FaveSetPageTags(page, tags).toUiObservable().doOnNext {
            // This runs on whatever value the request emits, false included, before subscribers
            // see it. A failing request emits nothing and leaves page.tags as it was.
            page.tags.clear()
            // page.tags is a final list that other code holds, so it is emptied and refilled in
            // place rather than replaced.
            page.tags.addAll(tags)
        }

    private class FaveGet(tagId: Int?, offset: Int, count: Int) : ApiRequest<FaveItemsResponse>("fave.get") {
        init {
            // With no tag, tag_id is left out and every bookmark is listed.
            tagId?.let { addIntParam("tag_id", it) }
            addIntParam("offset", offset)
            addIntParam("count", count)
            // extended=1 asks for the profiles and groups that parseResponse reads into the owner
            // map.
            addIntParam("extended", 1)
        }

        override fun parseResponse(json: JSONObject): FaveItemsResponse {
            val response = json.getJSONObject("response")
            val owners = SparseArray<Owner>()
            // Users and communities go into one map keyed by uid. If a user and a community share
            // a uid, the community read on the next line replaces the user.
            response.optJSONArray("profiles")?.let { users -> (0 until users.length()).map { Owner.fromUser(users.getJSONObject(it)) }.forEach { owners.put(it.uid, it) } }
            response.optJSONArray("groups")?.let { groups -> (0 until groups.length()).map { Owner.fromGroup(groups.getJSONObject(it)) }.forEach { owners.put(it.uid, it) } }
            val items = response.getJSONArray("items")
            // A missing type gives an empty string. Each item keeps the whole owner map so it can
            // resolve its owners later.
            val list = (0 until items.length()).map { FaveItem(items.getJSONObject(it).optString("type"), items.getJSONObject(it), owners) }
            // A missing count reads as 0.
            return FaveItemsResponse(FaveItemsList(list, response.optInt("count")), owners)
        }
    }

    private class FaveRemove(method: String, ownerId: Int, id: Int?) : ApiRequest<Boolean>(method) {
        init {
            // A post is named by owner and post id. A page needs only its owner, sent as user or
            // community by sign: -123 becomes group_id=123, and 0 also goes out as group_id=0.
            if (id != null) {
                addIntParam("owner_id", ownerId)
                addIntParam("id", id)
            } else if (ownerId > 0) {
                addIntParam("user_id", ownerId)
            } else {
                addIntParam("group_id", -ownerId)
            }
        }

        /**
         * This is true only when the response is exactly 1; a missing or other value gives false.
         */
        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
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
            // Tag ids are sent comma-separated, for example "3,7". No tags gives an empty string,
            // which clears the page's tags.
            addParam("tag_ids", tags.joinToString(",") { it.id.toString() })
        }

        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
    }

    private class FaveGetPages(type: String, tagId: Int?, metaInfo: FaveMetaInfo) : ApiRequest<FaveResponseEntries>("fave.getPages") {
        init {
            // An empty type means every kind of page, so no type parameter is sent.
            if (type.isNotEmpty()) addParam("type", type)
            tagId?.let { addIntParam("tag_id", it) }
            addParam("source", metaInfo.source)
            // ref is added only when the caller has a referring source.
            metaInfo.refSource?.let { addParam("ref", it) }
        }

        override fun parseResponse(json: JSONObject): FaveResponseEntries {
            val items = json.getJSONObject("response").getJSONArray("items")
            return FaveResponseEntries((0 until items.length()).map { FavePage(items.getJSONObject(it)) })
        }
    }
}
