/*
 * Builds the screen of what the user liked. The first load zips two requests: the liked photos,
 * and the first page of all liked items. It merges them into one response that takes its items and
 * cursor from the page and its photos from the photo request. Later pages fetch only all items.
 * LikesAdapter lays out rows as an optional photo strip, then an optional sticky header, then the
 * non-photo entries. onCreateView wraps the base class's list under a thin progress bar that
 * follows scrolling. The base class calls configureLayout before this class reads the layout
 * manager back.
 */
package com.vk.feedlikes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import b.h.c.j.FeedLikesGet
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.feedlikes.FeedLikesResponse
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.photo.Photo
import com.vk.feedlikes.FeedLikesProgressHelper
import com.vk.feedlikes.ProgressScrollListener
import com.vk.feedlikes.StickyHeadersLinearLayoutManager
import com.vk.feedlikes.viewholders.PhotosLikeHeaderBlockViewHolder
import com.vk.feedlikes.views.FeedLikesFilter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import io.reactivex.Observable
import com.vtosters.lite.R
import io.reactivex.functions.BiFunction

/**
 * What the user liked: a strip of the liked photos on top, the other liked posts and videos under
 * their own header, with how far the user has scrolled through them.
 */
class FeedLikesFragment : FeedLikesListFragment() {

    /**
     * The base class attaches this adapter to the list in its onCreateView, so it must exist
     * before the view is created.
     */
    override val adapter = LikesAdapter()

    override fun configureLayout(list: RecyclerPaginatedView) {
        // The layout manager gets the adapter so it can ask isStickyHeader for each position.
        list.recyclerView.layoutManager = StickyHeadersLinearLayoutManager(list.context, adapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // super builds the RecyclerPaginatedView, runs configureLayout on it and binds the
        // pagination helper, so the list is already set up here.
        val list = super.onCreateView(inflater, container, savedInstanceState) as RecyclerPaginatedView
        val progress = ProgressBar(inflater.context, null, android.R.attr.progressBarStyleHorizontal)
        // The cast holds only because configureLayout has just installed this manager type.
        val manager = list.recyclerView.layoutManager as StickyHeadersLinearLayoutManager
        list.recyclerView.addOnScrollListener(ProgressScrollListener(FeedLikesProgressHelper(progress), manager))
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // -1 is MATCH_PARENT, so the bar spans the width and is 4dp tall.
            addView(progress, LinearLayout.LayoutParams(-1, Screen.dp(4)))
            // A height of 0 with weight 1 gives the list all the height the bar leaves.
            addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }

    /**
     * zip emits only when both requests answer, and it fails if either fails. The merged response
     * keeps the page's nextFrom, so paging goes on through the all-items feed. The photo request's
     * own cursor is dropped.
     */
    override fun reload(helper: PaginationHelper, isFirstLoad: Boolean): Observable<FeedLikesResponse> =
        Observable.zip(request("", FeedLikesFilter.PHOTOS), loadNextPage("", helper), BiFunction<FeedLikesResponse, FeedLikesResponse, FeedLikesResponse> { photos, page ->
            FeedLikesResponse(page.items, page.nextFrom, page.feedSource, photos.photos)
        })

    /**
     * A null cursor becomes "", the same value reload passes for the first page.
     */
    override fun loadNextPage(from: String?, helper: PaginationHelper) = request(from.orEmpty(), FeedLikesFilter.ALL)

    private fun request(from: String, filter: FeedLikesFilter) = FeedLikesGet(from, filter, "feed_likes").toUiObservable()

    override fun showPage(page: FeedLikesResponse, reload: Boolean) = adapter.add(page, reload)

    protected class LikesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeadersLinearLayoutManager.StickyHeaders {
        private var photos: List<Photo> = emptyList()
        private val entries = ArrayList<NewsEntry>()
        // The whole photo strip is one row, so this is 0 or 1, whatever the number of photos.
        private val photosCount get() = if (photos.isEmpty()) 0 else 1
        // Adds the header row only when there are entries. Example: 5 photos and 3 entries give 2
        // header rows and 5 items in all.
        private val headerCount get() = photosCount + if (entries.isEmpty()) 0 else 1

        // On reload the photos are replaced and the entries are cleared. Otherwise the photos stay
        // and the entries grow. Entries of type "photo" are dropped because the strip already
        // shows photos.
        fun add(page: FeedLikesResponse, reload: Boolean) {
            if (reload) {
                photos = page.photos
                entries.clear()
            }
            entries.addAll(page.items.filter { it.type != "photo" })
            notifyDataSetChanged()
        }

        // With no photos and no entries this is 0, and nothing is shown, not even the header.
        override fun getItemCount() = headerCount + entries.size

        // 0 is the photo strip, 2 the header and 1 an entry. Example: with photos and entries,
        // position 0 is 0, 1 is 2 and 2 onward is 1. With no photos, position 0 is the header.
        override fun getItemViewType(position: Int) = if (position < photosCount) 0 else if (position < headerCount) 2 else 1

        // Only the header row, type 2, sticks.
        override fun isStickyHeader(position: Int) = getItemViewType(position) == 2

        // Headers and entries both use a plain padded TextView. Only the header gets the content
        // background colour.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                PhotosLikeHeaderBlockViewHolder(parent)
            } else {
                object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                    if (viewType == 2) setBackgroundColor(VKThemeHelper.resolveColor(R.attr.background_content))
                }) {}
            }

        // Entries are found by subtracting headerCount. Example: with 2 header rows, position 4
        // shows entries[2].
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PhotosLikeHeaderBlockViewHolder) {
                holder.bind(photos)
            } else if (getItemViewType(position) == 2) {
                (holder.itemView as TextView).setText(R.string.feed_likes_posts)
            } else {
                (holder.itemView as TextView).text = entries[position - headerCount].text
            }
        }
    }
}
