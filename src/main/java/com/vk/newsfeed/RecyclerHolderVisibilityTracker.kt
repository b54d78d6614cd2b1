package com.vk.newsfeed

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells a list's rows when they come onto the screen and when they leave it.
 */
class RecyclerHolderVisibilityTracker(private val recyclerView: RecyclerView) {

    /** A row that wants to know whether it is on the screen. */
    interface Tracked {
        fun onVisibilityChanged(visible: Boolean)
    }

    private var visible = emptySet<Tracked>()

    fun update() {
        val now = (0 until recyclerView.childCount)
            .mapNotNull { recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) as? Tracked }.toSet()
        (visible - now).forEach { it.onVisibilityChanged(false) }
        (now - visible).forEach { it.onVisibilityChanged(true) }
        visible = now
    }
}
