/*
 * Builds an AnimStartSearchView and wires its back, voice, submit and clear clicks and its stream
 * of query changes to the constructor callbacks. The query stream is subscribed in createView and
 * disposed in release, so release must follow createView to stop it. onSubmit and onQuery are
 * public entry points that pass the text on to submitListener and queryListener.
 */
package com.vk.catalog2.core.holders.headers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.view.search.AnimStartSearchView
import io.reactivex.disposables.Disposable

/**
 * The search bar of a catalog screen. Typing goes to [queryListener], the search key to
 * [submitListener]; the clear button empties the query (when [onClear] is set) and submits it.
 * [paramsListener] opens the search filters, where a screen has them.
 */
class SearchQueryVh(
    @StringRes private val hintRes: Int,
    private val submitListener: (String) -> Unit,
    private val backListener: () -> Any,
    private val voiceListener: (() -> Unit)?,
    val paramsListener: (() -> Unit)?,
    private val queryListener: ((String) -> Unit)?,
    val onClear: (() -> Unit)? = null
) : CatalogViewHolder {

    private var searchView: AnimStartSearchView? = null
    private var queryChanges: Disposable? = null

    fun getSearchView(): AnimStartSearchView? = searchView

    fun onSubmit(query: String) = submitListener(query)

    /**
     * With no queryListener the query is ignored.
     */
    fun onQuery(query: String) {
        queryListener?.invoke(query)
    }

    /**
     * Does nothing before createView, because searchView is still null then.
     */
    fun setQuery(query: String) {
        searchView?.setQuery(query)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = AnimStartSearchView(inflater.context)
        view.setHint(hintRes)
        view.setOnBackClickListener(View.OnClickListener { backListener() })
        // With no voiceListener a null click listener is passed, so voice clicks are not handled
        // here.
        view.setOnVoiceClickListener(voiceListener?.let { voice -> View.OnClickListener { voice() } })
        view.setOnSubmitListener(SubmitClickListener(view, this))
        view.setOnClearClickListener(ClearAndSubmitClickListener(view, this, view))
        // Each query change passes through QueryTextConsumer first and then through QueryConsumer,
        // in that order.
        queryChanges = view.observeQueryChanges()
            .doOnNext(QueryTextConsumer(view))
            .subscribe(QueryConsumer(view, this))
        searchView = view
        return view
    }

    override fun bind(block: UIBlock) = Unit

    override fun release() {
        queryChanges?.dispose()
    }
}
