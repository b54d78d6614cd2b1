package com.vk.dto.newsfeed.entries

/**
 * An app or site advertised inside the feed.
 */
class ShitAttachment(id: Int, text: String, val adData: String?) : NewsEntry("ads_app", 0, id, text, null)
