package com.vk.dto.newsfeed.entries

/**
 * A fresh article or news link in the feed; once opened it is shown as read.
 */
class LatestNewsItem(ownerId: Int, id: Int, val title: String, val link: String) :
    NewsEntry("latest_news", ownerId, id, title, null) {

    /**
     * The setter is private, so markOpened is the only way to set this, and nothing sets it back.
     */
    var isOpened = false
        private set

    companion object {
        @JvmStatic
        fun markOpened(item: LatestNewsItem) {
            item.isOpened = true
        }
    }
}
