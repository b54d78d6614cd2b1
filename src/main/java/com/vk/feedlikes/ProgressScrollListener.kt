/*
 * On each scroll event, hands the sticky-header layout manager to the helper so it can recompute
 * progress.
 */
package com.vk.feedlikes

import androidx.recyclerview.widget.RecyclerView

class ProgressScrollListener(private val helper: FeedLikesProgressHelper,
                             private val manager: StickyHeadersLinearLayoutManager): RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        helper.updateProgress(manager)
    }
}
