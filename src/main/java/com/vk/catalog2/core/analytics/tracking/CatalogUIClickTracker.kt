package com.vk.catalog2.core.analytics.tracking

import com.vk.dto.tags.TagLink
import com.vk.log.L

/**
 * Records taps on catalog link tiles: the tile's place in its grid and its link.
 */
class CatalogUIClickTracker {
    fun trackClick(position: Int, tagLink: TagLink) {
        // Only logs the click; nothing goes through CatalogAnalytics.
        L.d("catalog_click", position, tagLink.id, tagLink.url)
    }
}
