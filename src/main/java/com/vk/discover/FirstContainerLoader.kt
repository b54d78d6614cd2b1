/*
 * Supplies a flatMap step that checks only the first cached items container. It emits that
 * container when it is current and belongs to the id; otherwise it reloads the container for that
 * id with the given intent.
 */
package com.vk.discover

import com.vk.dto.discover.DiscoverIntent

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class FirstContainerLoader(private val id: DiscoverDataProvider.DiscoverId, private val intent: DiscoverIntent) :
    Function<List<DiscoverItemsContainer>, Observable<out DiscoverItemsContainer>> {
    override fun apply(containers: List<DiscoverItemsContainer>): Observable<out DiscoverItemsContainer> {
        // first() throws on an empty list, so the upstream must supply at least one container.
        val first = containers.first()
        return when {
            DiscoverDataProvider.isActual(first) && DiscoverDataProvider.isActualFor(first, id) -> Observable.just(first)
            else -> DiscoverDataProvider.loadContainer(id, true, intent)
        }
    }
}
