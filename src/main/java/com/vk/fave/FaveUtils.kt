package com.vk.fave

import android.view.View
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.NewsEntryFactory
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveTag
import com.vk.fave.views.FaveAllEmptyState
import com.vk.fave.views.FaveAllEmptyView

/**
 * How a bookmarks list looks when it has nothing to show.
 */
object FaveUtils {

    fun setupEmptyView(view: View, type: String, tag: FaveTag?, count: Int?) {
        // Only acts on an empty view, and only when count is 0 or unknown.
        if (view is FaveAllEmptyView && (count ?: 0) == 0) {
            view.setState(if (tag != null) FaveAllEmptyState.EMPTY_TAG else FaveAllEmptyState.EMPTY)
        }
    }
}

/**
 * Turns bookmarked things into feed entries.
 */
object FaveConverter {

    /** The entry of a post, video or link; null for kinds the feed can't show. [markFavorite] marks it bookmarked. */
    fun toNewsEntry(item: FaveItem, markFavorite: Boolean): NewsEntry? {
        // The object sits under a key named after the type. Without it there is no entry.
        val json = item.json.optJSONObject(item.type) ?: return null
        // These puts change item.json in place, so the item keeps them afterwards.
        if (item.type == "link") json.put("text", json.optString("title"))
        if (markFavorite) json.put("is_favorite", true)
        // Other types give null, even when they carry an object.
        return when (item.type) {
            "post", "video", "link", "article" -> NewsEntryFactory.create(item.type, json, item.owners)
            else -> null
        }
    }
}

/**
 * What a bookmarks list shows: its entries, nothing, or a failure.
 */
enum class FaveLoadState { NORMAL, EMPTY, ERROR }
