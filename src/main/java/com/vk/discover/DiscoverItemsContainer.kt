package com.vk.discover

import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * The loaded blocks of one discover feed and what is known about it: title, next page cursor,
 * the block opened last, whether it was seen and when and for which feed it was loaded.
 */
class DiscoverItemsContainer(val items: MutableList<DiscoverItem> = ArrayList(), val info: Info = Info()) {

    class Info(
        var title: String? = null,
        var nextFrom: String? = null,
        var pendingItem: DiscoverItem? = null,
        var isViewed: Boolean = false,
        var loadedAt: Long = 0,
        var id: String? = null
    )

    fun removeEntry(entry: NewsEntry?) {
        /**
         * A block goes when either its post or its ad equals the given entry.
         */
        items.removeAll { it.entry == entry || it.ads == entry }
    }

    fun clear() {
        items.clear()
        // Only the blocks and the cursor are reset, so paging starts over; the title and the block
        // opened last stay.
        info.nextFrom = null
    }

    /** Adds the next page: its blocks, cursor, load time and feed; keeps the first title. */
    fun append(page: DiscoverItemsContainer) {
        items.addAll(page.items)
        info.nextFrom = page.info.nextFrom
        info.loadedAt = page.info.loadedAt
        info.id = page.info.id
        // Later pages don't replace a title the feed already has.
        if (info.title == null) info.title = page.info.title
    }

    /**
     * The block list is new, so adding or removing blocks leaves the original alone; the blocks
     * themselves are shared.
     */
    fun copy() = DiscoverItemsContainer(ArrayList(items), Info(info.title, info.nextFrom, info.pendingItem, info.isViewed, info.loadedAt, info.id))
}
