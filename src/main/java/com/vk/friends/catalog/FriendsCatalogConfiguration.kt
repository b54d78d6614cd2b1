/*
 * Catalog configuration for the "friends" section. It can be built from an owner id or restored
 * from a Bundle, and it supplies a search request factory.
 */
package com.vk.friends.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration
import com.vk.catalog2.core.api.SearchRequestFactory

/** The configuration of the friends catalog: requests, friends, suggestions. */
class FriendsCatalogConfiguration : DefaultCatalogConfiguration {
    /**
     * ownerId defaults to 0 when none is given.
     */
    constructor(ownerId: Int = 0) : super("friends", ownerId)

    constructor(bundle: Bundle) : super(bundle)

    /**
     * Builds search requests with this configuration's parser and entry point.
     */
    override fun searchRequestFactory() = SearchRequestFactory(parser(), entryPoint)
}
