/*
 * Ties a paged list of feed entries to a presenter the subclass makes. When the view is created it
 * finds the first RecyclerPaginatedView in the content, sets it up as a linear list with the
 * adapter and binds the presenter. The presenter then fills the entries adapter, whose rows show
 * author and text and pass taps to onEntryClick. Tearing down the view unbinds the presenter;
 * destroying the fragment lets it dispose its work.
 */
package com.vk.newsfeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.fragments.BaseFragment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.navigation.ScrolledToTop
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * A screen that shows a feed's entries in a paged list; its [presenter] loads the pages.
 */
abstract class EntriesListFragment<P : EntriesListPresenter> : BaseFragment(), ScrolledToTop {

    /**
     * Made on first use, so createPresenter runs once per fragment even though the view may be
     * created and destroyed several times.
     */
    val presenter: P by lazy { createPresenter() }

    private val entriesAdapter = EntriesAdapter()
    private var paginatedView: RecyclerPaginatedView? = null

    abstract fun createPresenter(): P

    /** The screen's content; it holds the [RecyclerPaginatedView] of the list. */
    open fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View =
        RecyclerPaginatedView(inflater.context)

    /** The list's adapter: the entries' own, or one that holds it among others. */
    open fun createAdapter(): RecyclerView.Adapter<*> = entriesAdapter

    fun getEntriesAdapter(): SimpleAdapter<NewsEntry, RecyclerView.ViewHolder> = entriesAdapter

    fun getPaginatedView(): RecyclerPaginatedView? = paginatedView

    fun getRecyclerView(): RecyclerView? = paginatedView?.recyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = createContentView(inflater, container)
        // If the content holds no RecyclerPaginatedView the field stays null and the presenter is
        // never bound, so its reload has no helper to act on.
        paginatedView = findPaginatedView(content)?.apply {
            configureLayout(AbstractPaginatedView.LayoutType.LINEAR).build()
            // createAdapter may wrap the entries adapter; entries still go into the entries
            // adapter, which the presenter fills through getEntriesAdapter.
            setAdapter(createAdapter())
            presenter.bind(this)
        }
        return content
    }

    override fun onDestroyView() {
        // Unbinding comes before the view is dropped, so the presenter resets its pagination
        // helper while the list still exists.
        presenter.unbind()
        paginatedView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    open fun refreshView() = entriesAdapter.notifyDataSetChanged()

    open fun reload() {
        presenter.reload()
    }

    override fun scrollToTop(): Boolean {
        getRecyclerView()?.smoothScrollToPosition(0)
        return true
    }

    /**
     * Depth-first: returns the view itself if it is the list, else the first match among its
     * children in order, else null.
     */
    private fun findPaginatedView(view: View): RecyclerPaginatedView? = when (view) {
        is RecyclerPaginatedView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findPaginatedView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** Opens [entry]; by default nothing happens. */
    open fun onEntryClick(entry: NewsEntry) = Unit

    private inner class EntriesAdapter : SimpleAdapter<NewsEntry, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = EntryHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as EntriesListFragment<*>.EntryHolder).bind(getItemAt(position))
        }
    }

    private inner class EntryHolder(parent: ViewGroup) :
        RecyclerHolder<NewsEntry>(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {

        private val ownerView = itemView.findViewById<TextView>(android.R.id.text1)
        private val textView = itemView.findViewById<TextView>(android.R.id.text2)

        init {
            // The tap reads the holder's bound item at that moment, so a recycled row opens its
            // current entry and an unbound row does nothing.
            itemView.setOnClickListener { item?.let { onEntryClick(it) } }
        }

        override fun onBind(item: NewsEntry?) {
            ownerView.text = item?.owner?.name
            textView.text = item?.text
        }
    }
}
