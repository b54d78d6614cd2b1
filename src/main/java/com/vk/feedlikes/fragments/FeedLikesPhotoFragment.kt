/*
 * Shows every liked photo in a paged grid. Each page asks for the photo filter with the "source"
 * argument, or "feed_likes" when that argument is absent. Reload is simply the first page.
 * showPage clears the adapter on reload and then appends the page's photos. Subclasses can change
 * the column count; FavePhotoListFragment uses 1.
 */
package com.vk.feedlikes.fragments

import b.h.c.j.FeedLikesGet
import com.vk.dto.feedlikes.FeedLikesResponse
import com.vk.feedlikes.adapters.PhotosLikeAdapter
import com.vk.feedlikes.views.FeedLikesFilter
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import io.reactivex.Observable

/**
 * Every photo the user liked, in a grid that loads more as it scrolls.
 */
open class FeedLikesPhotoFragment : FeedLikesListFragment() {

    /**
     * This is read in configureLayout, during onCreateView, so an override takes effect for each
     * new view.
     */
    protected open val columns = 3
    override val adapter = PhotosLikeAdapter()

    override fun configureLayout(list: RecyclerPaginatedView) =
        list.configureLayout(AbstractPaginatedView.LayoutType.GRID).spanCount(columns).build()

    override fun reload(helper: PaginationHelper, isFirstLoad: Boolean) = loadNextPage("", helper)

    /**
     * A null cursor becomes "", which requests the first page.
     */
    override fun loadNextPage(from: String?, helper: PaginationHelper): Observable<FeedLikesResponse> =
        FeedLikesGet(from.orEmpty(), FeedLikesFilter.PHOTOS, arguments?.getString("source") ?: "feed_likes").toUiObservable()

    override fun showPage(page: FeedLikesResponse, reload: Boolean) {
        // Clears the grid only for the first page of a reload. Later pages are appended after the
        // earlier ones.
        if (reload) adapter.clear()
        adapter.appendItems(page.photos)
    }

    class FeedLikesPhotoBuilder : Navigator(FeedLikesPhotoFragment::class.java)
}
