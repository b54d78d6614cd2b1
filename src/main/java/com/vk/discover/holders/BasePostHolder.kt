package com.vk.discover.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.Post

/**
 * A discover row that shows a post and hands its taps to the screen's [Callback].
 */
abstract class BasePostHolder(@LayoutRes layout: Int, group: ViewGroup, protected val callback: Callback) :
    BaseDiscoverHolder(layout, group) {

    /** What the screen does with a post's taps. */
    interface Callback {
        /**
         * The view is the tapped menu button.
         */
        fun showPostMenu(view: View, post: Post)

        /**
         * Gets the tapped row's context, for the screen that opens the block.
         */
        fun openDiscoverItem(item: DiscoverItem, context: Context)

        fun openPost(post: Post)
    }
}
