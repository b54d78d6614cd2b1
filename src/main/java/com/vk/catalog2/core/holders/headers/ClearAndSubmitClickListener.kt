/*
 * Handles a click by clearing the search view's query when vh.onClear is non-null, then passing
 * searchView.query to vh.onSubmit.
 */
package com.vk.catalog2.core.holders.headers

import android.view.View

import com.vk.core.view.search.ModernSearchView

class ClearAndSubmitClickListener(
    private val searchView: ModernSearchView,
    private val vh: SearchQueryVh,
    @Suppress("UNUSED_PARAMETER") searchMenuItem: ModernSearchView
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (vh.onClear != null) {
            searchView.clearQuery()
        }
        // Read after the optional clear, so it sees the query as clearQuery left it.
        vh.onSubmit(searchView.query)
    }
}
