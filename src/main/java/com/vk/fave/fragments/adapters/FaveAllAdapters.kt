/*
 * Joins several adapters into one list. FaveAllMergeAdapter maps each global position to an
 * adapter and a local position by walking their sizes in order. It encodes the adapter's index
 * into the view type so a holder is created by the right adapter, and it relays each inner
 * adapter's change events shifted by the rows before it. The other adapters are the parts of the
 * list: a gap, an empty-state row and a row of bookmarked pages.
 */
package com.vk.fave.fragments.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.fave.entities.FaveEmptyItem
import com.vk.fave.entities.FaveEntries
import com.vk.fave.entities.FavePage
import com.vk.fave.views.FaveAllEmptyView
import com.vk.lists.SimpleAdapter

/**
 * Several adapters shown one after another as one list; [onBindView] sees every row it binds.
 */
class FaveAllMergeAdapter(private val onBindView: (View) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val adapters = ArrayList<RecyclerView.Adapter<*>>()

    fun addAdapter(adapter: RecyclerView.Adapter<*>) {
        // The index is fixed when the adapter is added, so adapters must keep their order; the
        // merged list has no way to remove one.
        val index = adapters.size
        adapters.add(adapter)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            // The offset is recomputed on each event from the current sizes of earlier adapters.
            // With sizes 1 and 3, an insert at 0 into the second adapter is reported at global
            // position 1.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(offsetOf(index) + positionStart, itemCount)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(offsetOf(index) + positionStart, itemCount)

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(offsetOf(index) + positionStart, itemCount)
        })
    }

    /**
     * The offset is the total number of rows in all adapters before the given index.
     */
    private fun offsetOf(index: Int) = adapters.take(index).sumOf { it.itemCount }

    /** The index of the adapter that holds [position], and the position within it. */
    private fun locate(position: Int): Pair<Int, Int> {
        // The walk subtracts each adapter's size until the position fits. With sizes 1, 3 and 2,
        // position 5 becomes 4 and then 1, giving (2, 1); positions past the total throw.
        var local = position
        adapters.forEachIndexed { index, adapter ->
            if (local < adapter.itemCount) return index to local
            local -= adapter.itemCount
        }
        throw IndexOutOfBoundsException("$position")
    }

    override fun getItemCount() = adapters.sumOf { it.itemCount }

    override fun getItemViewType(position: Int): Int {
        val (index, local) = locate(position)
        // Adapter 2's type 5 becomes 2005, which onCreateViewHolder splits back into adapter 2 and
        // type 5. Every inner view type must lie between 0 and 999.
        return index * VIEW_TYPES + adapters[index].getItemViewType(local)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        adapters[viewType / VIEW_TYPES].onCreateViewHolder(parent, viewType % VIEW_TYPES)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, local) = locate(position)
        (adapters[index] as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, local)
        // The callback sees each row after its own adapter has bound it.
        onBindView(holder.itemView)
    }

    private companion object {
        const val VIEW_TYPES = 1000
    }
}

/**
 * The gap that opens the entries section, with a separator line if [withLine].
 */
class FaveDividerAdapter(private val withLine: Boolean) : SimpleAdapter<FaveEntries, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(View(parent.context).apply {
        // The divider is 1dp tall with a line and 8dp tall without one. The line is translucent
        // black.
        layoutParams = RecyclerView.LayoutParams(-1, Screen.dp(if (withLine) 1 else 8))
        if (withLine) setBackgroundColor(0x1f000000)
    }) {}

    /**
     * The gap shows no data, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}

/**
 * The one row shown when a bookmarks list has no entries.
 */
class FaveEmptyAdapter : SimpleAdapter<FaveEmptyItem, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(FaveAllEmptyView(parent.context)) {}

    /**
     * An item must be present at the position, or the !! throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder.itemView as FaveAllEmptyView).bind(getItemAt(position)!!)
}

/**
 * Told when the user long-taps a bookmarked page of the header to remove it.
 */
fun interface PagesHeaderCallback {
    fun onRemovePage(page: FavePage)
}

/**
 * One row with the bookmarked pages side by side.
 */
class PagesHeaderAdapter(private val callback: PagesHeaderCallback) : SimpleAdapter<List<FavePage>, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(HorizontalScrollView(parent.context).apply { addView(LinearLayout(parent.context)) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row is the LinearLayout added as the scroll view's only child in onCreateViewHolder.
        val row = (holder.itemView as ViewGroup).getChildAt(0) as LinearLayout
        // Holders are reused, so the labels of earlier pages are removed first. A null item shows
        // an empty row.
        row.removeAllViews()
        getItemAt(position).orEmpty().forEach { page ->
            row.addView(TextView(row.context).apply {
                text = page.owner.name
                setPadding(Screen.dp(16), Screen.dp(12), 0, Screen.dp(12))
                setOnLongClickListener {
                    // Returning true consumes the long tap, so it does not also act as a click.
                    callback.onRemovePage(page)
                    true
                }
            })
        }
    }
}
