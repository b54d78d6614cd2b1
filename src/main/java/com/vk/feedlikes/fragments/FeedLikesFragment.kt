package com.vk.feedlikes.fragments

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import b.h.c.j.FeedLikesGet
import com.vk.core.util.Screen
import com.vk.dto.feedlikes.FeedLikesResponse
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.photo.Photo
import com.vk.feedlikes.viewholders.PhotosLikeHeaderBlockViewHolder
import com.vk.feedlikes.views.FeedLikesFilter
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * What the user liked: a strip of the liked photos on top, the other liked posts and videos under it.
 */
class FeedLikesFragment : FeedLikesListFragment() {

    override val adapter = LikesAdapter()

    override fun configureLayout(list: RecyclerPaginatedView) = list.configureLayout(AbstractPaginatedView.LayoutType.LINEAR).build()

    override fun reload(helper: PaginationHelper, isFirstLoad: Boolean): Observable<FeedLikesResponse> =
        Observable.zip(request("", FeedLikesFilter.PHOTOS), loadNextPage("", helper), BiFunction<FeedLikesResponse, FeedLikesResponse, FeedLikesResponse> { photos, page ->
            FeedLikesResponse(page.items, page.nextFrom, page.feedSource, photos.photos)
        })

    override fun loadNextPage(from: String?, helper: PaginationHelper) = request(from.orEmpty(), FeedLikesFilter.ALL)

    private fun request(from: String, filter: FeedLikesFilter) = FeedLikesGet(from, filter, "feed_likes").toUiObservable()

    override fun showPage(page: FeedLikesResponse, reload: Boolean) = adapter.add(page, reload)

    protected class LikesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var photos: List<Photo> = emptyList()
        private val entries = ArrayList<NewsEntry>()
        private val headerCount get() = if (photos.isEmpty()) 0 else 1

        fun add(page: FeedLikesResponse, reload: Boolean) {
            if (reload) {
                photos = page.photos
                entries.clear()
            }
            entries.addAll(page.items.filter { it.type != "photo" })
            notifyDataSetChanged()
        }

        override fun getItemCount() = headerCount + entries.size

        override fun getItemViewType(position: Int) = if (position < headerCount) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                PhotosLikeHeaderBlockViewHolder(parent)
            } else {
                object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                }) {}
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PhotosLikeHeaderBlockViewHolder) {
                holder.bind(photos)
            } else {
                (holder.itemView as TextView).text = entries[position - headerCount].text
            }
        }
    }
}
