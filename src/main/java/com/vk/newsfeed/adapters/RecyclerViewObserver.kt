package com.vk.newsfeed.adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when a list's rows come onto the screen and when they are recycled.
 */
interface RecyclerViewObserver {
    fun onViewAttached(holder: RecyclerView.ViewHolder)

    fun onViewRecycled(holder: RecyclerView.ViewHolder)
}
