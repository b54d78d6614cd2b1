package com.vk.friends.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration

/** The configuration of the friends catalog: requests, friends, suggestions. */
class FriendsCatalogConfiguration : DefaultCatalogConfiguration {
    constructor(ownerId: Int = 0) : super("friends", ownerId)

    constructor(bundle: Bundle) : super(bundle)
}
