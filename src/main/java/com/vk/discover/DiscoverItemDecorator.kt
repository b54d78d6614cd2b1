/*
 * Sets each cell's side offsets from its span: full-row blocks and outer cell edges get padding,
 * inner cell edges get gap, and every block gets bottom below it.
 */
package com.vk.discover

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.dpToPx

/**
 * Spaces the discover grid: [padding] at both sides (the landscape margin), 4dp between cells
 * and 8dp below each row.
 */
class DiscoverItemDecorator(
    private val adapter: DiscoverAdapter,
    resources: Resources,
    private val padding: Int,
    @Suppress("UNUSED_PARAMETER") isLandscape: Boolean
) : RecyclerView.ItemDecoration() {

    private val gap = resources.dpToPx(4f)
    private val bottom = resources.dpToPx(8f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val full = adapter.getSpanSize(position) == 2
        val left = full || (view.layoutParams as? androidx.recyclerview.widget.GridLayoutManager.LayoutParams)?.spanIndex == 0
        // In a two-cell row the left cell gets (padding, gap) and the right cell (gap, padding); a
        // view without grid layout params counts as a right cell.
        outRect.set(if (left) padding else gap, 0, if (full || !left) padding else gap, bottom)
    }
}
