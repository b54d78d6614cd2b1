package com.vk.catalog2.core.events.common

import com.vk.catalog2.core.events.CatalogCommandsBus

/**
 * Turns events from outside a catalog screen (sticker purchases, video pushes) into commands on
 * its [bus], once [subscribe] is called.
 */
abstract class CatalogExternalEventsAdapter(protected val bus: CatalogCommandsBus) {
    /**
     * Returns nothing, so any subscription made here is the subclass's to dispose.
     */
    abstract fun subscribe()
}
