/*
 * Catalog configuration for one artist's page; it passes the artist id to its data source and
 * round-trips it through a Bundle.
 */
package com.vk.music.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration
import com.vk.catalog2.core.api.CatalogApiDataSource

/** The configuration of the page of artist [artistId]. */
class MusicArtistCatalogConfiguration(val artistId: String) : DefaultCatalogConfiguration("music_artist") {

    /**
     * A bundle without the key gives an empty artist id.
     */
    constructor(bundle: Bundle) : this(bundle.getString(KEY_ARTIST_ID).orEmpty())

    override fun dataSource() = CatalogApiDataSource(parser(), entryPoint, ownerId, artistId)

    override fun toBundle() = super.toBundle().apply { putString(KEY_ARTIST_ID, artistId) }

    companion object {
        const val KEY_ARTIST_ID = "artist_id"
    }
}
