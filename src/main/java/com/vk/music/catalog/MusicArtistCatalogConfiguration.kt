package com.vk.music.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration

/** The configuration of an artist's page. */
class MusicArtistCatalogConfiguration : DefaultCatalogConfiguration {
    constructor(ownerId: Int = 0) : super("music_artist", ownerId)

    constructor(bundle: Bundle) : super(bundle)
}
