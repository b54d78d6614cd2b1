/*
 * Supplies a flatMap step that reuses the first cached news container when it is current and
 * matches the id, and otherwise loads news for that id again.
 */
package com.vk.discover

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class NewsLoader(private val id: DiscoverDataProvider.DiscoverId) :
    Function<List<NewsEntriesContainer>, Observable<out NewsEntriesContainer>> {
    override fun apply(containers: List<NewsEntriesContainer>): Observable<out NewsEntriesContainer> {
        // first() throws on an empty list.
        val first = containers.first()
        return when {
            DiscoverDataProvider.isActual(first) && DiscoverDataProvider.isActualFor(first, id) -> Observable.just(first)
            else -> DiscoverDataProvider.loadNews(id, null)
        }
    }
}
