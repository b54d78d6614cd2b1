package com.vtosters.lite.fragments.video

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration
import com.vk.catalog2.core.api.SearchRequestFactory

/** The configuration of the video catalog of the viewer or of an owner. */
class VideoCatalogConfiguration : DefaultCatalogConfiguration {
    /**
     * ownerId 0 gives the viewer's own catalog; any other id gives that owner's.
     */
    constructor(ownerId: Int = 0) : super("video", ownerId)

    constructor(bundle: Bundle) : super(bundle)

    /**
     * Search uses this catalog's parser and entry point.
     */
    override fun searchRequestFactory() = SearchRequestFactory(parser(), entryPoint)
}
