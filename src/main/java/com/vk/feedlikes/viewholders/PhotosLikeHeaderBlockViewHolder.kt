/*
 * Shows a block of liked photos as a horizontal strip, with a button that opens the full list.
 * Binding a photo list replaces the inner adapter's items and redraws them all. The button opens
 * one of two screens, depending on whether MilkshakeHelper is enabled.
 */
package com.vk.feedlikes.viewholders

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.dto.photo.Photo
import com.vk.extensions.onClick
import com.vk.feedlikes.adapters.PhotosLikeAdapter
import com.vk.feedlikes.fragments.FavePhotoListFragment
import com.vk.feedlikes.fragments.FeedLikesPhotoFragment
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

class PhotosLikeHeaderBlockViewHolder(group: ViewGroup) : RecyclerHolder<List<Photo>>(2131559473, group) {

    private val showAllButton: View = itemView.findViewById(R.id.photo_likes_show_all)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.photos_like_recycler_view)

    private val adapter = PhotosLikeAdapter()

    private companion object {
        val itemSpacing = Screen.dp(3)
        private val edgePadding = Screen.dp(16)
    }

    init {
        showAllButton.onClick {
            if (MilkshakeHelper.isEnabled()) {
                FeedLikesPhotoFragment.FeedLikesPhotoBuilder().open(itemView.context)
            } else {
                val builder = FavePhotoListFragment.FavePhotoListBuilder()
                builder.configure()
                builder.open(itemView.context)
            }
        }

        recyclerView.layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return true
            }
        }

        // Nested scrolling is off so that swipes in the strip do not drive the outer list's
        // nested-scroll handling.
        recyclerView.isNestedScrollingEnabled = false

        recyclerView.clipToPadding = false
        // With clipToPadding off, items scroll through the padding instead of being cut at it. The
        // end padding is edgePadding minus itemSpacing: 16 − 3 = 13 dp.
        recyclerView.setPaddingRelative(edgePadding, 0, edgePadding - itemSpacing, 0)

        recyclerView.addItemDecoration(ItemSpacingDecoration())

        recyclerView.adapter = adapter
    }

    override fun onBind(item: List<Photo>?) {
        item?.let {
            adapter.setItems(item)
            // A full refresh is used because the whole list is swapped at once.
            adapter.notifyDataSetChanged()
        }
    }
}
