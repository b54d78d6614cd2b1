/*
 * RxJava Consumer that passes each emitted query string unchanged to vh.onQuery; the view argument
 * is not kept.
 */
package com.vk.catalog2.core.holders.headers

import android.view.View

import io.reactivex.functions.Consumer

class QueryConsumer(@Suppress("UNUSED_PARAMETER") view: View, private val vh: SearchQueryVh) : Consumer<String> {
    override fun accept(query: String) {
        vh.onQuery(query)
    }
}
