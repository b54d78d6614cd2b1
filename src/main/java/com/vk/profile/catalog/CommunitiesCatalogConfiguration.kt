package com.vk.profile.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration

/** The configuration of the viewer's communities and events. */
class CommunitiesCatalogConfiguration : DefaultCatalogConfiguration {
    constructor(ownerId: Int = 0) : super("groups", ownerId)

    constructor(bundle: Bundle) : super(bundle)
}
