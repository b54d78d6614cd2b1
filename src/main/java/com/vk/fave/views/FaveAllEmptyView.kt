package com.vk.fave.views

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.vk.fave.entities.FaveEmptyItem

/**
 * Why the bookmarks list is empty: none at all, or none of the chosen tag.
 */
enum class FaveAllEmptyState { EMPTY, EMPTY_TAG }

/**
 * The row that tells the user there are no bookmarks here, and how to add some.
 */
class FaveAllEmptyView(context: Context) : AppCompatTextView(context) {

    init {
        gravity = Gravity.CENTER_HORIZONTAL
    }

    fun bind(item: FaveEmptyItem) {
        // Empty parts are dropped so no blank line shows; when both are empty, the text is empty.
        text = listOf(item.title, item.description).filter { it.isNotEmpty() }.joinToString("\n")
        // item.offset is the top padding in pixels; the other sides keep their padding.
        setPadding(paddingLeft, item.offset, paddingRight, paddingBottom)
    }

    fun setState(state: FaveAllEmptyState) {
        // Only EMPTY shows the star above the text; 0 means no drawable.
        setCompoundDrawablesWithIntrinsicBounds(0, if (state == FaveAllEmptyState.EMPTY) android.R.drawable.star_big_off else 0, 0, 0)
    }
}
