/*
 * Passes the search view's current query to vh.onSubmit on each click, without clearing it first,
 * unlike ClearAndSubmitClickListener.
 */
package com.vk.catalog2.core.holders.headers

import android.view.View

import com.vk.core.view.search.ModernSearchView

class SubmitClickListener(private val searchView: ModernSearchView, private val vh: SearchQueryVh) :
    View.OnClickListener {
    override fun onClick(v: View) {
        vh.onSubmit(searchView.query)
    }
}
