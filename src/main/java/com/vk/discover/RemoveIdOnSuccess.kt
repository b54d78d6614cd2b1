/*
 * Success consumer that removes its id from the provider's pending ids and ignores the loaded
 * container.
 */
package com.vk.discover

import io.reactivex.functions.Consumer

internal class RemoveIdOnSuccess(private val id: DiscoverDataProvider.DiscoverId) : Consumer<DiscoverItemsContainer> {
    override fun accept(t: DiscoverItemsContainer?) {
        DiscoverDataProvider.pendingIds.remove(id)
    }
}
