package com.vk.search.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.vk.discover.DiscoverGet
import com.vk.discover.DiscoverItemsContainer
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.newsfeed.EntriesListFragment
import com.vk.newsfeed.EntriesListPresenter
import com.vtosters.lite.R
import io.reactivex.Observable

/**
 * The search of the discover bar: the feed's posts that contain what is typed.
 */
class DiscoverSearchFragment : EntriesListFragment<DiscoverSearchFragment.Presenter>() {

    override fun createPresenter() = Presenter(this)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val queryView = EditText(inflater.context).apply {
            id = R.id.search_query
            setHint(R.string.discover_search)
            setSingleLine()
        }
        queryView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit starts a fresh search, including one that empties the field.
            override fun afterTextChanged(s: Editable) = presenter.search(s.toString())
        })
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(queryView)
            addView(RecyclerPaginatedView(context))
        }
    }

    /** Pages of the posts that match the query; an empty query shows none. */
    class Presenter(view: DiscoverSearchFragment) : EntriesListPresenter(view),
        PaginationHelper.PagedDataProvider<DiscoverItemsContainer> {

        private var query = ""

        fun search(query: String) {
            // Trimmed so that a query of only spaces counts as empty and shows no posts.
            this.query = query.trim()
            reload()
        }

        /**
         * No load when the list is bound: nothing is fetched until search() sets a query and
         * reloads.
         */
        override fun createPaginationBuilder(): PaginationHelper.Builder = PaginationHelper.createWithListener(this).setReloadOnBind(false)

        /**
         * A reload always starts from the first page, with no next-from token.
         */
        override fun reload(helper: PaginationHelper, isFirstLoad: Boolean) = loadNextPage(null, helper)

        /**
         * An empty query gives one empty page and makes no request. Otherwise pages of 20 posts
         * are fetched, starting after [from].
         */
        override fun loadNextPage(from: String?, helper: PaginationHelper): Observable<DiscoverItemsContainer> =
            if (query.isEmpty()) Observable.just(DiscoverItemsContainer()) else DiscoverGet("discover", from, 20, query).toUiObservable()

        override fun subscribeToLoad(request: Observable<DiscoverItemsContainer>, isFirst: Boolean, helper: PaginationHelper) {
            // A null next-from marks a page that starts a new list, so the old results are cleared
            // before it is added. This check must run before setNextFrom below changes the token.
            // Entries are added without a key, and items without an entry are dropped.
            addDisposable(request.subscribe({ page ->
                if (helper.nextFrom == null) clear()
                addEntries(page.items.mapNotNull { it.entry }, null)
                helper.setNextFrom(page.info.nextFrom)
            }, { }))
        }
    }

    /** Opens the search. */
    class Builder : Navigator(DiscoverSearchFragment::class.java)
}
