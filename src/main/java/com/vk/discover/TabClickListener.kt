/*
 * Tab click listener that tells the fragment to select the stored index with the "tap" source,
 * then selects the tab itself.
 */
package com.vk.discover

import android.view.View

import com.google.android.material.tabs.TabLayout

internal class TabClickListener(
    private val tab: TabLayout.Tab,
    private val fragment: ThemedFeedFragment,
    layout: TabLayout,
    pos: Int
) : View.OnClickListener {
    private val index = pos

    override fun onClick(v: View?) {
        fragment.selectTab(index, "tap")
        tab.select()
    }
}
