package com.vk.common.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * An empty 8dp gap between list sections.
 */
object Transparent8DpView {
    /**
     * The holder wraps a plain View, so the gap draws nothing; its height is 8dp turned into
     * pixels by Screen.dp.
     */
    fun create(context: Context): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(View(context).apply {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Screen.dp(8))
    }) {}
}
