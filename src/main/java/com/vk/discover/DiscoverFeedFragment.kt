package com.vk.discover

import android.os.Bundle
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.EntriesListFragment
import com.vk.newsfeed.EntriesListPresenter
import io.reactivex.Observable

/**
 * A discover feed's posts one under another, opened at the post tapped in the grid; going back
 * leaves the feed (with its new pages and the post last opened) for the grid to show.
 */
open class DiscoverFeedFragment : EntriesListFragment<DiscoverFeedFragment.Presenter>() {

    /**
     * The presenter is created by the base list screen and reads its feed from this fragment's
     * arguments in onCreate.
     */
    override fun createPresenter() = Presenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the feed id before any page is loaded, since reload and every save use it.
        presenter.onCreate(arguments)
        // The result is OK from the start, so whenever the user goes back the grid is told to show
        // the kept feed again.
        setResult(android.app.Activity.RESULT_OK)
    }

    override fun onEntryClick(entry: NewsEntry) = presenter.open(entry)

    /** Shows the kept feed, then its next pages from the server. */
    class Presenter(view: DiscoverFeedFragment) : EntriesListPresenter(view),
        PaginationHelper.PagedDataProvider<DiscoverItemsContainer> {

        private lateinit var id: DiscoverDataProvider.DiscoverId
        private var container = DiscoverItemsContainer()

        override fun onCreate(arguments: Bundle?) {
            // Builder always puts "discover_id"; the default id is used only when the fragment is
            // opened without it.
            id = arguments?.getParcelable("discover_id") ?: DiscoverDataProvider.DiscoverId.createDefault()
        }

        override fun createPaginationBuilder(): PaginationHelper.Builder = PaginationHelper.createWithListener(this)

        override fun reload(helper: PaginationHelper, isFirstLoad: Boolean): Observable<DiscoverItemsContainer> =
            DiscoverDataProvider.loadCached(id).map { it.first() }.doOnNext { container = it }

        override fun loadNextPage(from: String?, helper: PaginationHelper) = DiscoverDataProvider.loadMore(id, from)

        override fun subscribeToLoad(request: Observable<DiscoverItemsContainer>, isFirst: Boolean, helper: PaginationHelper) {
            addDisposable(request.subscribe({ page ->
                val entries = page.items.mapNotNull { it.entry }
                // The first page replaces whatever the list shows and is not saved again, since it
                // came from the cache.
                if (isFirst) {
                    clear()
                    view.getEntriesAdapter().appendItems(entries)
                    // -1 when no post was opened or it is not in this page; 0 is already at the
                    // top, so there is nothing to scroll to.
                    val pending = entries.indexOf(page.info.pendingItem?.entry)
                    if (pending > 0) view.getRecyclerView()?.scrollToPosition(pending)
                } else {
                    // Later pages go into the kept container and are saved, so the grid gets them
                    // back when the user leaves.
                    container.append(page)
                    DiscoverDataProvider.save(id, container)
                    view.getEntriesAdapter().appendItems(entries)
                }
                // After append this is the page's own cursor; on the first load it is the cursor
                // of the cached container.
                helper.setNextFrom(container.info.nextFrom)
            }, { }))
        }

        /** Remembers [entry] as the one last opened, for the grid to scroll to. */
        fun open(entry: NewsEntry) {
            // Null when the entry is not among the kept blocks; it is saved either way so the grid
            // reads the latest choice.
            container.info.pendingItem = container.items.firstOrNull { it.entry == entry }
            DiscoverDataProvider.save(id, container)
        }
    }

    /** Opens the feed [id]; the grid's [container] is kept for it first. */
    open class Builder(
        container: DiscoverItemsContainer,
        ref: String,
        fullFeedRef: String,
        viewMode: String,
        id: DiscoverDataProvider.DiscoverId,
        fragmentClass: Class<out FragmentImpl> = DiscoverFeedFragment::class.java
    ) : Navigator(fragmentClass) {
        init {
            // Saved before the feed opens, so its reload finds the grid's blocks under this id.
            DiscoverDataProvider.save(id, container)
            args.putParcelable("discover_id", id)
            args.putString(NavigatorKeys.REFERRER, fullFeedRef)
            args.putString("source", ref)
            args.putString(NavigatorKeys.VIEW_MODE, viewMode)
        }
    }
}
