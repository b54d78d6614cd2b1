package com.vk.feedlikes.viewholders

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * Leaves a gap of 3dp after each photo of a horizontal strip.
 */
class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every photo gets the gap, the last included.
        outRect.right = Screen.dp(3)
    }
}
