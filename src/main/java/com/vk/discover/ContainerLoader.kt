/*
 * Supplies a flatMap step that emits the given categories container as is when the provider
 * reports it as current. Otherwise it loads a fresh categories page and merges that page with the
 * given container.
 */
package com.vk.discover

import com.vk.dto.discover.DiscoverIntent

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class ContainerLoader(private val intent: DiscoverIntent) :
    Function<DiscoverCategoriesContainer, Observable<DiscoverCategoriesContainer>> {
    override fun apply(categories: DiscoverCategoriesContainer): Observable<DiscoverCategoriesContainer> {
        return if (DiscoverDataProvider.isActual(categories)) {
            Observable.just(categories)
        } else DiscoverDataProvider.mergeWithContainer(DiscoverDataProvider.loadCategoriesPage(true, intent), categories)
    }
}
