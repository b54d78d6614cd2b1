package com.vk.articles.preload

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Preloads into the web cache the articles of the [ahead] rows below the last one shown.
 */
class WebCacheRecyclerViewHelper(private val ahead: Int) : RecyclerView.OnScrollListener() {

    /** A list's adapter that knows the article address of a row, if it has one. */
    interface ArticleUrlProvider {
        fun articleUrlAt(position: Int): String?
    }

    private var provider: ArticleUrlProvider? = null
    private var nextPosition = 0

    fun setAdapter(adapter: ArticleUrlProvider) {
        provider = adapter
        nextPosition = 0
    }

    fun attach(recyclerView: RecyclerView) = recyclerView.addOnScrollListener(this)

    fun detach(recyclerView: RecyclerView) = recyclerView.removeOnScrollListener(this)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Layout managers that are not linear leave this listener idle.
        val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
        // For example, last 4, ahead 3 and 6 items give end 5. An empty adapter gives -1, so
        // nothing is enqueued.
        val end = minOf(last + ahead, (recyclerView.adapter?.itemCount ?: 0) - 1)
        // nextPosition only grows, so each row is enqueued at most once until setAdapter resets
        // it. Scrolling up enqueues nothing.
        while (nextPosition <= end) {
            // Rows without an address still advance nextPosition.
            provider?.articleUrlAt(nextPosition)?.let { WebCachePreloader.enqueue(it, null) }
            nextPosition++
        }
    }
}
