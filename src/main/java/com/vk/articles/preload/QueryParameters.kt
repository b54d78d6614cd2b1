package com.vk.articles.preload

import base.helpers.tools.polls.PollController
import com.vk.articles.ArticleWebView
import com.vk.log.L
import io.reactivex.functions.Consumer

/**
 * Extra query parameters of an article page's address, such as where it was opened from.
 */
class QueryParameters(private val params: Map<String, String>) {
    /**
     * Returns the map given to the constructor.
     */
    fun toMap() = params
}

/** Tells the preloaded article page of a vote, so its polls show the new results. */
internal object PollResultMapper : Consumer<PollController.PollEvent> {
    override fun accept(event: PollController.PollEvent) {
        // Runs the vote script in every live ArticleWebView.
        ArticleWebView.pollVoted(event)
    }
}

/**
 * Used as an error consumer. It only logs.
 */
internal object PollErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) = L.e(error)
}
