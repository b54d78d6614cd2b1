/*
 * RxJava Consumer that puts the AnimStartSearchView in its empty state for each empty query string
 * and in its query state otherwise.
 */
package com.vk.catalog2.core.holders.headers

import com.vk.core.view.search.AnimStartSearchView

import io.reactivex.functions.Consumer

class QueryTextConsumer(private val view: AnimStartSearchView) : Consumer<String> {
    override fun accept(query: String) {
        if (query.isEmpty()) {
            view.showEmptyState()
        } else {
            view.showQueryState()
        }
    }
}
