package com.vk.dto.discover.ads

import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * A compact block of promoted items in the discover feed, hidden as one by its [adData].
 */
class AdsCompact(id: Int, val title: String, val adData: String?) : NewsEntry("ads_compact", 0, id, title, null)
