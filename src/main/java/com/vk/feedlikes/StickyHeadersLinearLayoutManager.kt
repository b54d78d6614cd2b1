/*
 * Lets a vertical list keep the current section header drawn over its top edge. An ItemDecoration,
 * added when the list attaches and removed when it detaches, finds the nearest header at or above
 * the first visible row. It then binds a copy of that header into a cached holder and draws it,
 * shifted up when the next header reaches it.
 */
package com.vk.feedlikes

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose section headers stay at the top while their section scrolls under them;
 * the next header pushes the current one out.
 */
class StickyHeadersLinearLayoutManager(context: Context, private val headers: StickyHeaders) : LinearLayoutManager(context) {

    /** Says which rows head a section. */
    fun interface StickyHeaders {
        fun isStickyHeader(position: Int): Boolean
    }

    private val decoration = object : RecyclerView.ItemDecoration() {
        // A single holder is cached and reused while the view type stays the same.
        private var holder: RecyclerView.ViewHolder? = null

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val first = findFirstVisibleItemPosition()
            if (first == RecyclerView.NO_POSITION) return
            // The search goes backward from the first visible row. With no header above, nothing
            // is drawn.
            val position = (first downTo 0).firstOrNull { headers.isStickyHeader(it) } ?: return
            // A header still laid out with its top at 0 or below is fully in place, so no copy is
            // drawn. A header that has scrolled out of the layout counts as -1 and is drawn.
            if ((findViewByPosition(position)?.top ?: -1) >= 0) return
            val view = headerView(parent, position)
            // This is the view of the next header, if it is currently laid out.
            val next = (first + 1 until itemCount).firstOrNull { headers.isStickyHeader(it) }?.let { findViewByPosition(it) }
            canvas.save()
            // The shift is min(0, next.top - height). With a 48 px header and the next at top 30,
            // the copy moves up 18 px; with no next header the shift is 0.
            canvas.translate(0f, minOf(0, (next?.top ?: view.height) - view.height).toFloat())
            view.draw(canvas)
            canvas.restore()
        }

        private fun headerView(parent: RecyclerView, position: Int): View {
            val adapter = parent.adapter!!
            val viewType = adapter.getItemViewType(position)
            // A holder of another view type is replaced by a new one from the adapter, and it is
            // bound again on every draw.
            val holder = holder?.takeIf { it.itemViewType == viewType } ?: adapter.createViewHolder(parent, viewType)
            this.holder = holder
            adapter.bindViewHolder(holder, position)
            val view = holder.itemView
            // The copy is measured at the list's exact width with free height, then laid out at
            // the origin, because it is never attached to a parent.
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            return view
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(decoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        // The decoration is removed on detach, so it does not keep drawing on a list this manager
        // has left.
        view.removeItemDecoration(decoration)
        super.onDetachedFromWindow(view, recycler)
    }
}
