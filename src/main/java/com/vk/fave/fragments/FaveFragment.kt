/*
 * Shows the bookmarks as two tabs over a row of tag labels, with a container below that holds one
 * child list fragment. Tapping a tag or switching tabs rebuilds that child from the current tag
 * and tab in showList. The "All tags" label comes first, and the server's tags are appended when
 * they arrive.
 */
package com.vk.fave.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.vk.api.base.ThrowableExt
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveSource
import com.vk.fave.entities.FaveTag
import com.vtosters.lite.R

/**
 * The bookmarks: a tab of everything bookmarked and one of the bookmarked pages, both narrowed
 * to the tag chosen above them.
 */
class FaveFragment : BaseFragment() {

    /**
     * A null tag means no tag filter.
     */
    private var tag: FaveTag? = null
    private var tabs: TabLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val tagsRow = LinearLayout(context)
        // The "All tags" label carries a null tag, so tapping it clears the filter.
        addTag(tagsRow, getString(R.string.fave_all_tags), null)
        addDisposable(FaveController.getTags().subscribe({ tags ->
            tags.forEach { addTag(tagsRow, it.name, it) }
        }, { ThrowableExt.showToastError(it) }))
        val tabs = TabLayout(context).apply {
            addTab(newTab().setText(R.string.fave_all))
            addTab(newTab().setText(R.string.fave_pages))
            // Adding the first tab selects it before this listener exists, so creating the tabs
            // does not call showList; onViewCreated shows the first list.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showList()
                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        this.tabs = tabs
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            addView(HorizontalScrollView(context).apply { addView(tagsRow) })
            // The list container takes all the height left below the tabs and tag row.
            addView(FrameLayout(context).apply { id = R.id.fave_list }, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After the view is recreated, any child the fragment manager restored is kept rather than
        // replaced.
        if (childFragmentManager.findFragmentById(R.id.fave_list) == null) showList()
    }

    override fun onDestroyView() {
        // The tabs reference is dropped with the view, and showList then falls back to the first
        // tab's list.
        tabs = null
        super.onDestroyView()
    }

    private fun addTag(row: LinearLayout, name: String, tag: FaveTag?) {
        row.addView(TextView(row.context).apply {
            text = name
            setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(8), Screen.dp(8))
            setOnClickListener {
                this@FaveFragment.tag = tag
                showList()
            }
        })
    }

    private fun showList() {
        // With no tag, the source is MENU; with a tag, it is TAG.
        val args = FaveAllFragment.Builder().setTag(tag).setSource(if (tag == null) FaveSource.MENU else FaveSource.TAG).args
        // Position 1 is the second tab added, the pages tab.
        val fragment = if (tabs?.selectedTabPosition == 1) FaveSearchFragment() else FaveAllFragment()
        fragment.arguments = args
        // commitNow replaces the child at once, so repeated taps never queue up several
        // replacements.
        childFragmentManager.beginTransaction().replace(R.id.fave_list, fragment).commitNow()
    }
}
