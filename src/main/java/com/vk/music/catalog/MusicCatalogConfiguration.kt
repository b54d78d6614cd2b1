package com.vk.music.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration
import com.vk.catalog2.core.api.SearchRequestFactory

/** The configuration of the music catalog of the viewer or of an owner. */
class MusicCatalogConfiguration : DefaultCatalogConfiguration {
    /**
     * When no owner is given, 0 is passed.
     */
    constructor(ownerId: Int = 0) : super("music", ownerId)

    constructor(bundle: Bundle) : super(bundle)

    override fun searchRequestFactory() = SearchRequestFactory(parser(), entryPoint)
}
