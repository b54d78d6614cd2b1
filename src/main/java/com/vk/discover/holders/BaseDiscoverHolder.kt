package com.vk.discover.holders

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.dto.discover.DiscoverItem
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * A row of the discover feed that shows one block.
 */
abstract class BaseDiscoverHolder(@LayoutRes layout: Int, group: ViewGroup) : RecyclerHolder<DiscoverItem>(layout, group) {

    companion object {
        /** Reports that a block was shown at [position] of the feed [ref]. */
        @JvmStatic
        fun trackBlockView(blockType: String, trackCode: String?, position: Int, ref: String) =
            Analytics.event("discover_block_view").put("block", blockType).put("track_code", trackCode)
                .put("position", position).put("ref", ref).send()
    }
}
