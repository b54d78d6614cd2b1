package com.vk.discover

import com.vk.dto.discover.DiscoverCategory

/**
 * The discover feed's sections, the one selected and when they were loaded.
 */
class DiscoverCategoriesContainer(
    val categories: List<DiscoverCategory> = emptyList(),
    val selectedPosition: Int = 0,
    val loadedAt: Long = 0
)

/**
 * The posts of one plain-feed section, its next page cursor, and when and for which section it
 * was loaded.
 */
class NewsEntriesContainer(
    val entries: List<com.vk.dto.newsfeed.entries.NewsEntry> = emptyList(),
    val nextFrom: String? = null,
    val loadedAt: Long = 0,
    val id: String? = null
)
