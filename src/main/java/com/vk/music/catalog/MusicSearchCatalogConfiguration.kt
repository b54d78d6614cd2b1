/*
 * Catalog configuration for music search; it adds a search request factory to the default setup.
 */
package com.vk.music.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration
import com.vk.catalog2.core.api.SearchRequestFactory

/** The configuration of music search and its suggestions. */
class MusicSearchCatalogConfiguration : DefaultCatalogConfiguration {
    /**
     * The owner id defaults to 0.
     */
    constructor(ownerId: Int = 0) : super("music_search", ownerId)

    constructor(bundle: Bundle) : super(bundle)

    override fun searchRequestFactory() = SearchRequestFactory(parser(), entryPoint)
}
