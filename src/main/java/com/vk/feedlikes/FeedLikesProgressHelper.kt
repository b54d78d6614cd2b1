package com.vk.feedlikes

import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Shows on [progressBar] how far through the loaded likes the user has scrolled.
 */
class FeedLikesProgressHelper(private val progressBar: ProgressBar) {

    fun updateProgress(manager: LinearLayoutManager) {
        val count = manager.itemCount
        progressBar.max = 100
        // With 50 rows and the last visible at position 24: 25 * 100 / 50 = 50. An empty list
        // shows 0.
        progressBar.progress = if (count == 0) 0 else (manager.findLastVisibleItemPosition() + 1) * 100 / count
    }
}
