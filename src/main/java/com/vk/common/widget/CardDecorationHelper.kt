package com.vk.common.widget

import com.vk.core.util.Screen

/**
 * Spaces card-style list rows: full-width rows split the list into cards, and the first row of
 * each card gets a gap above it.
 */
class CardDecorationHelper(private val callback: Callback) {

    interface Callback {
        fun isFullWidth(position: Int): Boolean
        fun getRawItemCount(): Int
    }

    fun computeItemSpacing(position: Int): Int = when {
        // Positions outside the list and full-width rows get no spacing.
        position !in 0 until callback.getRawItemCount() || callback.isFullWidth(position) -> 0
        // Example: rows [full, card, card] give 0, 4dp and 0; only the first card after a
        // full-width row, or at the top, gets the gap.
        position == 0 || callback.isFullWidth(position - 1) -> Screen.dp(4)
        else -> 0
    }
}
