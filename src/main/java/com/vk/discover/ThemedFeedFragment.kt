/*
 * Loads the discover sections, builds one scrollable tab per section and swaps a new
 * DiscoverFragment into the content frame when a tab is chosen. Sections come from
 * DiscoverDataProvider.loadCategories without preloading; showCategories then rebuilds the tabs
 * and selects the position the server marked. The tab strip is released in onDestroyView, so
 * results arriving afterwards are ignored.
 */
package com.vk.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.vk.api.base.showError
import com.vk.core.fragments.BaseFragment
import com.vk.dto.discover.DiscoverCategory
import com.vk.dto.discover.DiscoverIntent
import com.vtosters.lite.R
import com.vtosters.lite.data.Analytics

/**
 * The discover sections as tabs; the selected tab shows its section's feed.
 */
class ThemedFeedFragment : BaseFragment() {

    private var tabs: TabLayout? = null
    private var categories: List<DiscoverCategory> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        tabs = TabLayout(context).apply { tabMode = TabLayout.MODE_SCROLLABLE }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            addView(FrameLayout(context).apply { id = R.id.themed_feed_content })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addDisposable(DiscoverDataProvider.loadCategories(DiscoverIntent.INITIAL, false)
            .subscribe({ showCategories(it.categories, it.selectedPosition) }, { it.showError() }))
    }

    override fun onDestroyView() {
        tabs = null
        super.onDestroyView()
    }

    private fun showCategories(categories: List<DiscoverCategory>, selected: Int) {
        val layout = tabs ?: return
        this.categories = categories
        layout.removeAllTabs()
        categories.forEachIndexed { index, category ->
            val tab = layout.newTab().setText(category.title)
            // Added unselected so adding fires no selection; the feed is shown by selectTab below
            // and only then is the tab marked.
            layout.addTab(tab, false)
            tab.view.setOnClickListener(TabClickListener(tab, this, layout, index))
        }
        selectTab(selected, "default")
        // An out-of-range position leaves no tab marked and no feed shown.
        layout.getTabAt(selected)?.select()
    }

    /** Shows the feed of the section at [position]; [source] says what chose it. */
    fun selectTab(position: Int, source: String) {
        // Out-of-range positions return before the analytics event and the fragment swap.
        val category = categories.getOrNull(position) ?: return
        Analytics.event("discover_tab_select").put("id", category.id).put("source", source).send()
        val builder = DiscoverFragment.DiscoverFragmentBuilder().withCategory(category.ref).withTabMode()
        // Built from the category and its tab position, so the same tab yields an equal DiscoverId
        // each time.
        builder.args.putParcelable("discover_id", DiscoverDataProvider.categoryId(category, position))
        // commitAllowingStateLoss lets a selection made after the state is saved go through
        // instead of throwing.
        childFragmentManager.beginTransaction()
            .replace(R.id.themed_feed_content, DiscoverFragment().apply { arguments = builder.args })
            .commitAllowingStateLoss()
    }
}
