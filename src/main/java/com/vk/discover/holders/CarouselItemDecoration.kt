/*
 * Sets the horizontal gaps around carousel cards through RecyclerView's offset callback.
 */
package com.vk.discover.holders

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.dpToPx

/**
 * Spaces a carousel's cards: 16dp before the first, 8dp after each.
 */
class CarouselItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val resources = parent.resources
        // Only adapter position 0 gets the leading gap; because every card gets 8dp on the right,
        // cards sit 8dp apart and the first one starts 16dp in.
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) resources.dpToPx(16f) else 0
        outRect.right = resources.dpToPx(8f)
    }
}
