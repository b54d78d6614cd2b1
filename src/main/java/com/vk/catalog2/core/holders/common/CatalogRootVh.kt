/*
 * Assembles a catalog root screen from holders: a toolbar, an optional search field, tabs, and a
 * switch area that shows the section pager, search results, an error or progress. The catalog
 * presenter, attached at the end of createView, fills this holder through bind and setState. The
 * pager's section-selected callbacks rebind the toolbar to the section being shown. The search
 * parts exist only when the configuration gives a search request factory. Filter replacements
 * travel over the events bus: the custom parser records the picked ids, and the bus subscription
 * marks them selected on the shown section. release must be called to detach the presenter and end
 * that subscription.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.events.commands.CatalogReplaceListCommand
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.holders.headers.ToolbarVh
import com.vk.catalog2.core.presenters.CatalogReplacementPresenter
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.lists.PaginationHelper
import com.vk.catalog2.core.R
import com.vk.catalog2.core.holders.containers.SwitchCatalogLoadingState
import com.vk.catalog2.core.holders.containers.SwitchCatalogSearchState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import com.vk.catalog2.core.holders.headers.SearchQueryVh
import com.vk.catalog2.core.search.holders.SearchResultsVh
import com.vk.core.fragments.FragmentImpl
import com.vk.core.utils.VoiceUtils
import com.vk.catalog2.core.holders.containers.SwitchCatalogState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh
import com.vk.catalog2.core.holders.containers.TabLayoutVh
import com.vk.catalog2.core.holders.containers.ViewPagerVh
import com.vk.catalog2.core.presenters.CatalogCatalogPresenter
import org.json.JSONObject

/**
 * A catalog screen: a toolbar with [title], tabs of its sections and the selected section's list,
 * with progress and error states.
 */
class CatalogRootVh(
    configuration: CatalogConfiguration,
    params: CatalogEntryPointParams,
    private val title: String,
    private val onBack: (() -> Unit)?,
    fragment: FragmentImpl? = null
) : CatalogVh, CatalogScrollableViewHolder {

    /**
     * Created together with the holder but attached only in createView, after all views are in
     * place.
     */
    private val presenter = CatalogCatalogPresenter(configuration, params.eventsBus(), null)
    private val pagerVh = ViewPagerVh(configuration, params)
    private val tabsVh = TabLayoutVh(pagerVh)
    private val searchFactory = configuration.searchRequestFactory()
    /**
     * Null when the configuration has no search request factory; searchQueryVh is then null too,
     * and no search field is added. Search results page through their own section presenter and
     * vertical list, with the factory as their data source.
     */
    private val searchResultsVh = searchFactory?.let { factory ->
        val presenter = CatalogSectionPresenter(factory, configuration.parser(), params, CatalogReorderingPresenter(params.eventsBus()), false, null)
        SearchResultsVh(factory, presenter, VerticalListVh(configuration, PaginationHelper.createWithListener(presenter), presenter, params))
    }
    /**
     * An empty submitted query leaves search; any other query runs it and switches to the search
     * state. Back first tries to leave search and calls onBack only when search wasn't shown.
     * Voice search is offered only with a fragment on a device that supports it. The query-change
     * callback searches again only while results are shown, so edits made on the catalog start no
     * search.
     */
    private val searchQueryVh = searchResultsVh?.let { results ->
        SearchQueryVh(
            R.string.catalog_search_hint,
            { query -> if (query.isEmpty()) leaveSearch() else results.search(query).also { setState(SwitchCatalogSearchState) } },
            { if (!leaveSearch()) onBack?.invoke() },
            fragment?.takeIf { VoiceUtils.isVoiceSearchAvailable() }?.let { { VoiceUtils.startVoiceSearch(it) } },
            null,
            { query -> if (state == SwitchCatalogSearchState) results.search(query) },
            onClear = { leaveSearch() }
        )
    }
    /**
     * The error view's retry goes through reload(), which shows progress before asking the
     * presenter again.
     */
    private val switchVh = SwitchCatalogVh(pagerVh, searchResultsVh, ErrorStateVh(this) { reload() }, ProgressVh())
    /**
     * Filter ids recorded by filterParser. The replace-list subscription clears them after each
     * command.
     */
    private var pickedFilters = emptyList<String>()
    /**
     * The section the pager shows; it stays null until the first selection.
     */
    private var shownSection: UIBlockList? = null
    /**
     * Parses like CatalogParser, but first records the replacement ids as picked filters, so the
     * replace-list subscription can mark them selected on the shown section.
     */
    private val filterParser = object : CatalogParser() {
        override fun parseReplacement(json: JSONObject, replacementIds: List<String>) =
            super.parseReplacement(json, replacementIds).also { pickedFilters = replacementIds }
    }
    private val toolbarVh = ToolbarVh(
        params.onClickListener, params.eventsBus(), title, showBackButton = onBack != null,
        presenter = CatalogReplacementPresenter(filterParser, params.eventsBus(), configuration.parser())
    )
    /**
     * Subscribed at construction rather than in createView, and disposed of in release. On each
     * replace-list command the shown section's filter action selects the recorded ids and the
     * toolbar is rebound. The ids are cleared even when no section is shown, so they never carry
     * over to a later command.
     */
    private val replacements = params.eventsBus().commands().ofType(CatalogReplaceListCommand::class.java).subscribe {
        shownSection?.let { section ->
            section.showFiltersAction?.select(pickedFilters)
            toolbarVh.bind(section)
        }
        pickedFilters = emptyList()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(toolbarVh.createView(inflater, root, savedInstanceState))
        searchQueryVh?.let { root.addView(it.createView(inflater, root, savedInstanceState)) }
        // Registered before the presenter is attached. firstOrNull skips an id that isn't among
        // the catalog's sections, which leaves the toolbar as it was.
        pagerVh.addOnSectionSelected { catalog, id -> catalog.sections.firstOrNull { it.blockId == id }?.let { shownSection = it; toolbarVh.bind(it) } }
        root.addView(tabsVh.createView(inflater, root, savedInstanceState))
        // A height of 0 with weight 1 makes the switch area fill the height left below the
        // toolbar, the search field and the tabs.
        root.addView(switchVh.createView(inflater, root, savedInstanceState), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        // Attached last, once every view exists.
        presenter.attach(this)
        return root
    }

    fun reload() {
        // Progress is shown before the request, so the error or the old content is replaced at
        // once.
        setState(SwitchCatalogLoadingState)
        presenter.reload()
    }

    /** Searches for [query] as if it was typed, e.g. the phrase of a voice search. */
    fun setQuery(query: String) {
        // Fills in the field and then submits, so the query runs as if the user had submitted it;
        // without search both calls do nothing.
        searchQueryVh?.setQuery(query)
        searchQueryVh?.onSubmit(query)
    }

    /** Goes back from the search results to the catalog; false when they were not shown. */
    fun leaveSearch(): Boolean {
        // Returns false outside the search state, so back handling can fall through to onBack.
        if (state != SwitchCatalogSearchState) return false
        setState(SwitchCatalogVhState)
        // Hides the keyboard that the search field brought up.
        searchQueryVh?.getSearchView()?.hideKeyboard()
        return true
    }

    /**
     * Binding, state and errors all go to the switch area, which is what the catalog presenter
     * drives.
     */
    override fun bind(block: UIBlock) = switchVh.bind(block)

    override fun getState(): SwitchCatalogState = switchVh.state

    override fun setState(state: SwitchCatalogState) = switchVh.setState(state)

    override fun showError(e: Throwable) = switchVh.showError(e)

    /**
     * Scrolls only the list of the section being shown.
     */
    override fun scrollToTop() = pagerVh.scrollToTop()

    /** The list of the section shown, for tests and the host. */
    fun pager() = pagerVh

    /**
     * BaseCatalogFragment calls this in onDestroyView. The replacement subscription lives until
     * here, independent of view creation.
     */
    override fun release() {
        presenter.release()
        replacements.dispose()
        switchVh.release()
        toolbarVh.onDestroy()
        searchQueryVh?.release()
    }
}
