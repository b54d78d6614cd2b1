/*
 * Shows the dialog's separator only while the RecyclerView's vertical scroll offset is above
 * ModalBottomSheetDialog.separatorScrollThreshold. onScrolled adds each dy to a running offset.
 * While scrolling, a check runs every 16 ms and replaces that estimate with
 * computeVerticalScrollOffset. onScrollStateChanged clears isScrolling, which stops the repeat
 * check at its next run, and reads the exact offset again.
 */
package com.vk.core.dialogs.bottomsheet

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SeparatorScrollListener(private val dialog: ModalBottomSheetDialog, private val recyclerView: RecyclerView) : RecyclerView.OnScrollListener() {

    private val handler by lazy { Handler() }

    private val scrollCheckRunnable = ScrollCheckRunnable()

    private var isScrolling = false

    private var scrollOffset = 0

    private fun scheduleCheck() {
        if (!isScrolling) return
        handler.postDelayed(scrollCheckRunnable, 16)
    }

    private fun updateVisibility() {
        dialog.separatorView.visibility = if (scrollOffset > ModalBottomSheetDialog.separatorScrollThreshold) View.VISIBLE else View.INVISIBLE
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        isScrolling = false
        scrollOffset = this.recyclerView.computeVerticalScrollOffset()
        updateVisibility()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        scrollOffset += dy
        // The pending check is removed first, so at most one check is queued at a time.
        handler.removeCallbacks(scrollCheckRunnable)
        isScrolling = true
        scheduleCheck()
        updateVisibility()
    }

    private inner class ScrollCheckRunnable : Runnable {
        override fun run() {
            scrollOffset = recyclerView.computeVerticalScrollOffset()
            updateVisibility()
            scheduleCheck()
        }
    }
}
