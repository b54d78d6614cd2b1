/*
 * Sets up the sticker store catalog screen and ties its external event handler to the lifetime of
 * the screen's subscriptions.
 */
package com.vtosters.lite.fragments.stickers

import com.vk.catalog2.core.R
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.common.StickersExternalEventHandlerDelegate
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.fragment.StickersCatalogConfiguration
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** The sticker store. */
class StickersCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = StickersCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_stickers)

    /**
     * The delegate subscribes at once. The returned Disposable disposes it, so disposing that
     * stops the store following external events.
     */
    override fun subscribeExternalEvents(bus: CatalogCommandsBus): Disposable =
        StickersExternalEventHandlerDelegate(bus).let { it.subscribe(); Disposables.fromAction(it::dispose) }
}
