/*
 * Builds the list containers of catalog screens. CatalogAdapter turns blocks into RecyclerView
 * rows, with one view type for each distinct data type, view type and class, and with holders that
 * the configuration creates. VerticalListVh puts the adapter in a paginated list that a
 * CatalogSectionPresenter fills, and it records drag moves while editing. ShowAllListVh and
 * ViewPagerVh both build such lists; the pager builds a fresh one for each selected section.
 * TabLayoutVh mirrors the pager's sections as tabs, and HorizontalListVh shows a nested list
 * without paging.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.api.CatalogDataSource
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockCatalog
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogListViewHolder
import com.vk.catalog2.core.holders.common.CatalogScrollToTopStrategy
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.catalog2.core.util.EditorMode
import com.vk.core.ui.TabletUiHelper
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView

/**
 * Shows blocks in a RecyclerView, each by the holder that the configuration makes for its data and
 * view type.
 */
class CatalogAdapter(
    private val configuration: CatalogConfiguration,
    private val params: CatalogEntryPointParams
) : RecyclerView.Adapter<CatalogAdapter.Holder>() {

    /** A row: the catalog holder and its view. */
    class Holder(val vh: CatalogViewHolder, view: View) : RecyclerView.ViewHolder(view)

    /**
     * Public and mutable: VerticalListVh's drag callback moves items in this list directly and
     * then notifies the adapter.
     */
    val blocks = ArrayList<UIBlock>()
    /**
     * One sample block per view type, where the index is the view type number. The list only grows
     * and keeps its samples across setBlocks calls.
     */
    private val types = ArrayList<UIBlock>()

    /**
     * Replaces the whole content and redraws every row, with no diffing.
     */
    fun setBlocks(newBlocks: List<UIBlock>) {
        blocks.clear()
        blocks.addAll(newBlocks)
        notifyDataSetChanged()
    }

    override fun getItemCount() = blocks.size

    override fun getItemViewType(position: Int): Int {
        val block = blocks[position]
        // A type is reused when data type, view type and class all match a sample. Example: with
        // no samples, blocks A(text, list), B(text, list) and C(image, grid) get 0, 0 and 1. B
        // matches A's sample, and C is appended at index 1.
        val index = types.indexOfFirst { it.dataType == block.dataType && it.viewType == block.viewType && it.javaClass == block.javaClass }
        return if (index >= 0) index else types.size.also { types.add(block) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The sample was stored by getItemViewType, which RecyclerView calls for a position before
        // it creates a row of that type.
        val sample = types[viewType]
        val vh = configuration.createHolder(sample.dataType, sample.viewType, sample, params)
        // Views are created without saved state.
        return Holder(vh, vh.createView(LayoutInflater.from(parent.context), parent, null))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.vh.bind(blocks[position], position)
        // The bind listener, when there is one, hears of every bind, including rebinds after
        // scrolling.
        params.bindListener?.onBind(blocks[position])
    }

    /**
     * Lets the holder let go of its block before the row is reused.
     */
    override fun onViewRecycled(holder: Holder) = holder.vh.unbind()
}

/**
 * A paged vertical list of one section's blocks; while editing, rows can be dragged to reorder.
 */
class VerticalListVh @JvmOverloads constructor(
    configuration: CatalogConfiguration,
    private val paginationBuilder: PaginationHelper.Builder,
    private val presenter: CatalogSectionPresenter,
    params: CatalogEntryPointParams,
    private val layoutId: Int = LayoutResources.catalog_list_vertical
) : CatalogViewHolder, CatalogListViewHolder {

    private val adapter = CatalogAdapter(configuration, params)
    private var listView: RecyclerPaginatedView? = null
    /**
     * Only EDIT turns on long-press dragging.
     */
    private var editorMode = EditorMode.VIEW
    /**
     * One entry per onMove call, as (uniqueId, new position). A drag across several rows can leave
     * several entries for the same block; the last of them holds the final position.
     */
    private val changes = ArrayList<Pair<String, Int>>()
    /**
     * Drags go up and down only, and no swipe directions are enabled.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled() = editorMode == EditorMode.EDIT

        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            // Moves the block inside the adapter's own list, so the shown order and blocks stay in
            // step without calling setBlocks.
            val (fromPosition, toPosition) = from.adapterPosition to to.adapterPosition
            val block = adapter.blocks.removeAt(fromPosition)
            adapter.blocks.add(toPosition, block)
            adapter.notifyItemMoved(fromPosition, toPosition)
            changes += block.uniqueId to toPosition
            return true
        }

        // A row can pass only over rows whose block has the same blockId; over any other row the
        // move is refused.
        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
            adapter.blocks[current.adapterPosition].blockId == adapter.blocks[target.adapterPosition].blockId

        // With no swipe directions enabled, there is nothing to do here.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    })

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a RecyclerPaginatedView, or the cast fails.
        val view = inflater.inflate(layoutId, container, false) as RecyclerPaginatedView
        view.setAdapter(adapter)
        view.recyclerView.layoutManager = LinearLayoutManager(view.context)
        touchHelper.attachToRecyclerView(view.recyclerView)
        listView = view
        // reloadOnBind is taken from the presenter before the helper is built. The presenter is
        // then attached with that helper, and it fills the list through setBlockList.
        paginationBuilder.setReloadOnBind(presenter.reloadOnBind)
        presenter.attach(this, PaginationHelperExt.build(paginationBuilder, view))
        return view
    }

    /**
     * Blocks that aren't lists are ignored. A list goes to the presenter rather than straight to
     * the adapter.
     */
    override fun bind(block: UIBlock) {
        (block as? UIBlockList)?.let { presenter.setBlockList(it) }
    }

    override fun setBlockList(list: UIBlockList) = adapter.setBlocks(list.blocks())

    override fun invalidate() = adapter.notifyDataSetChanged()

    override fun scrollToTop() = scrollToTop(true, null)

    override fun scrollToTop(animated: Boolean, strategy: CatalogScrollToTopStrategy?) {
        // Goes to the first block that the strategy matches. With no match (indexOfFirst gives -1,
        // raised to 0) or with no strategy, it goes to position 0. Example: a match at index 3
        // scrolls to 3.
        val position = strategy?.let { s -> adapter.blocks.indexOfFirst { s.matchesCommand(it) }.coerceAtLeast(0) } ?: 0
        listView?.recyclerView?.let { if (animated) it.smoothScrollToPosition(position) else it.scrollToPosition(position) }
    }

    override fun setEditorMode(mode: EditorMode) {
        editorMode = mode
    }

    /**
     * Returns a copy, so a later clear doesn't change what the caller holds.
     */
    override fun editorChanges(): List<Pair<String, Int>> = ArrayList(changes)

    /**
     * Clearing the changes also ends editing.
     */
    override fun clearEditorChanges() {
        changes.clear()
        editorMode = EditorMode.VIEW
    }

    fun editorMode(): EditorMode = editorMode

    /**
     * Builds a new helper on the current recycler at each call, and returns null before
     * createView.
     */
    override fun tabletUiHelper(): TabletUiHelper? = listView?.let { TabletUiHelper(it.recyclerView) }

    fun reload() = presenter.reload()

    /**
     * Only detaches the presenter; the view is left as it is.
     */
    override fun release() = presenter.detach()
}

/**
 * One section of a catalog in full ("show all"): a toolbar with the [block]'s title and the section's
 * paged list. Taps on the toolbar go to the screen's click listener.
 */
class ShowAllListVh(configuration: CatalogConfiguration, private val params: CatalogEntryPointParams, private val block: UIBlockList) :
    CatalogViewHolder, CatalogScrollableViewHolder {

    /**
     * Loads the given section block through the configuration's data source.
     */
    private val presenter = CatalogSectionPresenter(
        configuration.dataSource(), configuration.parser(), params, CatalogReorderingPresenter(params.eventsBus()), true, block
    )
    private val listVh = VerticalListVh(configuration, PaginationHelper.createWithListener(presenter), presenter, params)

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The catalog_root layout must be a LinearLayout that contains the toolbar.
        val root = inflater.inflate(LayoutResources.catalog_root, container, false) as LinearLayout
        root.findViewById<Toolbar>(CatalogIds.toolbar).apply {
            title = block.title
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            // The back icon reports android.R.id.home and a tap on the toolbar reports the toolbar
            // id. BaseCatalogFragment scrolls to the top for the toolbar id and closes the screen
            // for any other id.
            setNavigationOnClickListener { params.onClickListener.onToolbarClick(android.R.id.home, block) }
            setOnClickListener { params.onClickListener.onToolbarClick(CatalogIds.toolbar, block) }
        }
        // A height of 0 with weight 1 lets the list fill the height under the toolbar.
        root.addView(listVh.createView(inflater, root, savedInstanceState), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun bind(block: UIBlock) = listVh.bind(block)

    override fun scrollToTop() = listVh.scrollToTop()

    /** Leaves editing when it is on; false when there is nothing to undo. */
    fun handleBack(): Boolean {
        // Returns false outside editing, so the caller can go back. Otherwise it leaves editing
        // and redraws; the recorded changes are kept, not cleared.
        if (listVh.editorMode() != EditorMode.EDIT) return false
        listVh.setEditorMode(EditorMode.VIEW)
        listVh.invalidate()
        return true
    }

    fun onPause() {
        // Pausing ends editing in the same way; the result is ignored.
        handleBack()
    }

    /**
     * Redraws the rows, since the data may have changed while the screen was away.
     */
    fun onResume() = listVh.invalidate()

    override fun release() = listVh.release()
}

/**
 * A nested list of blocks laid out in a row (sliders).
 */
class HorizontalListVh(configuration: CatalogConfiguration, params: CatalogEntryPointParams) : CatalogViewHolder {

    /**
     * Not paged: the rows come only from the list block passed to bind.
     */
    private val adapter = CatalogAdapter(configuration, params)

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            // Laid out left to right, without reversing.
            layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@HorizontalListVh.adapter
        }

    /**
     * Blocks that aren't lists are ignored.
     */
    override fun bind(block: UIBlock) {
        (block as? UIBlockList)?.let { adapter.setBlocks(it.blocks()) }
    }
}

/**
 * The sections of a catalog, one shown at a time as a paged list; [selectSection] switches.
 */
class ViewPagerVh(private val configuration: CatalogConfiguration, private val params: CatalogEntryPointParams) :
    CatalogViewHolder, CatalogScrollableViewHolder {

    private var catalog: UIBlockCatalog? = null
    private var container: ViewGroup? = null
    private var current: VerticalListVh? = null
    /**
     * Kept across binds, so a rebound catalog keeps the section chosen before if that section
     * still exists.
     */
    private var selectedId: String? = null
    /**
     * Called after each successful selection, with the catalog and the section id.
     */
    private val listeners = ArrayList<(UIBlockCatalog, String) -> Unit>()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutResources.catalog_frame_layout, container, false).also { this.container = it as ViewGroup }

    /**
     * Blocks that aren't catalogs are ignored.
     */
    override fun bind(block: UIBlock) {
        val catalog = block as? UIBlockCatalog ?: return
        this.catalog = catalog
        // Picks the previous selection if the new catalog still has it, then defaultSectionId,
        // then the first section. With no sections, nothing is selected and the old list stays.
        // Example: previous selection "a", new sections [b, c], default "c" → "c".
        val id = selectedId?.takeIf { s -> catalog.sections.any { it.blockId == s } }
            ?: catalog.defaultSectionId ?: catalog.sections.firstOrNull()?.blockId ?: return
        selectSection(id)
    }

    fun addOnSectionSelected(listener: (UIBlockCatalog, String) -> Unit) = listeners.add(listener)

    /**
     * Returns without a change when nothing is bound, the id is unknown or createView hasn't run.
     * Each call builds a fresh presenter and list for the section and releases the previous list,
     * rather than reusing it.
     */
    fun selectSection(sectionId: String) {
        val catalog = catalog ?: return
        val section = catalog.sections.firstOrNull { it.blockId == sectionId } ?: return
        val container = container ?: return
        selectedId = sectionId
        current?.release()
        container.removeAllViews()
        val source: CatalogDataSource = configuration.dataSource()
        val presenter = CatalogSectionPresenter(source, configuration.parser(), params, CatalogReorderingPresenter(params.eventsBus()), false, section)
        val list = VerticalListVh(configuration, PaginationHelper.createWithListener(presenter), presenter, params)
        container.addView(list.createView(LayoutInflater.from(container.context), container, null))
        // Set after createView has attached the presenter with its helper, so paging continues
        // from the section's nextFrom.
        presenter.paginationHelper()?.setNextFrom(section.nextFrom())
        current = list
        // Listeners run once the new list is in place. CatalogRootVh and TabLayoutVh use them to
        // rebind the toolbar and the tabs.
        listeners.forEach { it(catalog, sectionId) }
    }

    fun currentList(): VerticalListVh? = current

    /** A paused screen leaves editing of the shown section. */
    fun onPause() {
        // Leaves editing of the shown list and redraws it; the recorded changes are kept.
        current?.takeIf { it.editorMode() == EditorMode.EDIT }?.apply { setEditorMode(EditorMode.VIEW); invalidate() }
    }

    fun onResume() {
        current?.invalidate()
    }

    override fun scrollToTop() {
        current?.scrollToTop()
    }

    /**
     * Releases only the list being shown; lists replaced earlier were released by selectSection.
     */
    override fun release() {
        current?.release()
    }
}

/**
 * Tabs over the sections of a [ViewPagerVh]; hidden when the catalog has one section.
 */
open class TabLayoutVh(private val pagerVh: ViewPagerVh) : CatalogViewHolder {

    private var tabs: TabLayout? = null
    /**
     * True while the tabs change in code, so that onTabSelected doesn't call selectSection back
     * into the pager. Without it a selection would go pager → showTabs → tab select → pager again.
     */
    private var populating = false

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResources.catalog_tabs, container, false) as TabLayout
        tabs = view
        // Each pager selection updates the tabs.
        pagerVh.addOnSectionSelected { catalog, selected -> showTabs(catalog, selected) }
        view.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab's tag holds its section id.
                if (!populating) (tab.tag as? String)?.let { pagerVh.selectSection(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // Tapping the selected tab again scrolls its list to the top.
            override fun onTabReselected(tab: TabLayout.Tab) = pagerVh.scrollToTop()
        })
        return view
    }

    private fun showTabs(catalog: UIBlockCatalog, selected: String) {
        val tabs = tabs ?: return
        // Rebuilds only when the count, the ids or the titles differ from the sections. Example:
        // tabs [A, B] for sections [A, B] with the same titles stay as they are, while a renamed B
        // leads to a full rebuild.
        if (tabs.tabCount != catalog.sections.size ||
            catalog.sections.withIndex().any { (i, s) -> tabs.getTabAt(i)?.tag != s.blockId || tabs.getTabAt(i)?.text?.toString() != s.title }
        ) {
            populating = true
            tabs.removeAllTabs()
            // Each tab is added already selected when its id is the selected one.
            catalog.sections.forEach { tabs.addTab(tabs.newTab().setText(it.title).setTag(it.blockId), it.blockId == selected) }
            populating = false
        }
        // Selects the tab of the chosen section if it isn't selected already, again with the
        // listener muted.
        populating = true
        (0 until tabs.tabCount).mapNotNull { tabs.getTabAt(it) }.firstOrNull { it.tag == selected }?.takeIf { !it.isSelected }?.select()
        populating = false
        // Tabs are shown only when there is more than one section.
        tabs.visibility = if (catalog.sections.size > 1) View.VISIBLE else View.GONE
    }

    override fun bind(block: UIBlock) {}

    /**
     * Overrides the section-count rule until the next showTabs sets the visibility again.
     */
    fun show() {
        tabs?.visibility = View.VISIBLE
    }

    /**
     * Hides the tabs until the next showTabs sets the visibility again.
     */
    fun hide() {
        tabs?.visibility = View.GONE
    }
}
