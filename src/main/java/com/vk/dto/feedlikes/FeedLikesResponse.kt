package com.vk.dto.feedlikes

import android.util.SparseArray
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.NewsEntryFactory
import com.vk.dto.photo.Photo
import org.json.JSONObject

/**
 * A page of the things the user liked, with the liked [photos] among them; [nextFrom] is empty on the last page.
 */
class FeedLikesResponse(val items: List<NewsEntry>, val nextFrom: String, val feedSource: String, val photos: List<Photo>) {

    companion object {
        @JvmStatic
        fun parse(json: JSONObject, feedSource: String): FeedLikesResponse {
            // getJSONArray throws when "items" is missing, so the whole page fails to parse.
            val items = json.getJSONArray("items")
            val entries = (0 until items.length()).map {
                val item = items.getJSONObject(it)
                // An empty SparseArray is passed for owners, so every entry here has a null owner.
                NewsEntryFactory.create(item.optString("type"), item, SparseArray())
            }
            // Photo items are parsed a second time, so each one is both a plain entry in items and
            // a Photo in photos.
            val photos = (0 until items.length()).map { items.getJSONObject(it) }.filter { it.optString("type") == "photo" }.map { Photo(it) }
            // When "next_from" is absent it is "", which marks the last page.
            return FeedLikesResponse(entries, json.optString("next_from"), feedSource, photos)
        }
    }
}
