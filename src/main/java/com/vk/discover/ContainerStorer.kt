/*
 * Success consumer that first hands a loaded items container to notifyLoaded, then stores it under
 * its id.
 */
package com.vk.discover

import io.reactivex.functions.Consumer

internal class ContainerStorer(private val id: DiscoverDataProvider.DiscoverId) : Consumer<DiscoverItemsContainer> {
    override fun accept(t: DiscoverItemsContainer) {
        DiscoverDataProvider.notifyLoaded(t)
        DiscoverDataProvider.storeLoaded(id, t)
    }
}
