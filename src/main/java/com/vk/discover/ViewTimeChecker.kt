/*
 * Each check() call collects the items bound to the rows now on screen, reports and drops the
 * items that were shown before but are gone, and starts a clock for each newly visible item.
 * stop() reports every tracked item at once. Times are only as precise as the calls to check().
 */
package com.vk.discover

import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.views.tracking.checkers.OnScreenTimeChecker
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * Measures how long each row's item stays on the screen and tells the listener when it leaves
 * (or when checking stops).
 */
class ViewTimeChecker(private val recyclerView: RecyclerView, private val listener: OnScreenTimeChecker.Listener<Any>) {

    /**
     * Start time for each item, in elapsedRealtime milliseconds; an item is a key only while it is
     * counted as visible.
     */
    private val shownSince = HashMap<Any, Long>()

    fun check() {
        val now = SystemClock.elapsedRealtime()
        val visible = (0 until recyclerView.childCount)
            .mapNotNull { (recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) as? RecyclerHolder<*>)?.item }.toSet()
        (shownSince.keys - visible).forEach { report(it, now) }
        // getOrPut keeps the first start time, so an item seen from 1000 to 4000 is reported as
        // 3000 when it leaves.
        visible.forEach { shownSince.getOrPut(it) { now } }
    }

    fun stop() {
        val now = SystemClock.elapsedRealtime()
        // Copied to a list first because report removes keys from the map being iterated.
        shownSince.keys.toList().forEach { report(it, now) }
    }

    private fun report(item: Any, now: Long) {
        // remove returns null for an item that isn't tracked, so an item is never reported twice.
        shownSince.remove(item)?.let { listener.onItemViewed(item, now - it) }
    }
}
