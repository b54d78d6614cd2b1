package com.vk.newsfeed

import android.os.Bundle
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads a feed's pages into an [EntriesListFragment]'s list: subclasses say how pages are asked
 * for, and add the loaded entries with [addEntries].
 */
abstract class EntriesListPresenter(protected val view: EntriesListFragment<*>) {

    protected var paginationHelper: PaginationHelper? = null
        private set

    private val disposables = CompositeDisposable()

    protected abstract fun createPaginationBuilder(): PaginationHelper.Builder

    open fun onCreate(arguments: Bundle?) = Unit

    fun bind(list: RecyclerPaginatedView) {
        paginationHelper = PaginationHelperExt.build(createPaginationBuilder(), list)
    }

    fun unbind() {
        paginationHelper?.reset()
        paginationHelper = null
    }

    fun reload() {
        paginationHelper?.reload()
    }

    /** Shows [entries] below those shown; [nextFrom], when given, is where the next page starts. */
    open fun addEntries(entries: List<NewsEntry>, nextFrom: String?) {
        view.getEntriesAdapter().appendItems(entries)
        nextFrom?.let { paginationHelper?.setNextFrom(it) }
    }

    open fun clear() = view.getEntriesAdapter().clear()

    open fun isEmpty() = view.getEntriesAdapter().itemCount == 0

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    open fun onDestroy() = disposables.dispose()
}
