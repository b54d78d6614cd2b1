/*
 * Catalog configuration for the sticker store, built either from an owner id or restored from a
 * Bundle.
 */
package com.vk.music.fragment

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration

/** The configuration of the sticker store. */
class StickersCatalogConfiguration : DefaultCatalogConfiguration {
    constructor(ownerId: Int = 0) : super("stickers", ownerId)

    constructor(bundle: Bundle) : super(bundle)
}
