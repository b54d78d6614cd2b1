/*
 * Error consumer that removes its id from the provider's pending ids and ignores the throwable.
 */
package com.vk.discover

import io.reactivex.functions.Consumer

internal class RemoveIdOnError(private val id: DiscoverDataProvider.DiscoverId) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        DiscoverDataProvider.pendingIds.remove(id)
    }
}
