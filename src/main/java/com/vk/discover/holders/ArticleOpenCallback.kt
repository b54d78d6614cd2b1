/*
 * Link-open callback that marks the news item as opened once opening succeeds.
 */
package com.vk.discover.holders

import com.vk.common.links.OpenCallback
import com.vk.dto.newsfeed.entries.LatestNewsItem

class ArticleOpenCallback(private val item: LatestNewsItem) : OpenCallback {
    override fun onSuccess() {
        LatestNewsItem.markOpened(item)
    }
}
