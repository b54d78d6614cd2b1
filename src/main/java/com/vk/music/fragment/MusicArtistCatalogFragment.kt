/*
 * Shows an artist's catalog page. Builder puts the artist id into the arguments, and the fragment
 * reads it back to build its configuration and root view holder.
 */
package com.vk.music.fragment

import com.vk.bridges.SharingBridge
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.catalog2.core.holders.music.MusicArtistCatalogVh
import com.vk.music.catalog.MusicArtistCatalogConfiguration
import com.vk.music.catalog.MusicArtistCatalogConfiguration.Companion.KEY_ARTIST_ID
import com.vk.navigation.Navigator

/** An artist's page. */
class MusicArtistCatalogFragment : BaseCatalogFragment() {
    /**
     * Missing arguments or a missing key give an empty artist id.
     */
    override fun createConfiguration() = MusicArtistCatalogConfiguration(arguments?.getString(KEY_ARTIST_ID).orEmpty())

    override fun title(): String = getString(R.string.catalog_title_artist)

    override fun createRootViewHolder(params: CatalogEntryPointParams) = MusicArtistCatalogVh(configuration(), params, SharingBridge())

    override fun onResume() {
        // Only an artist root holder is told about resume; any other holder is skipped.
        super.onResume()
        (rootViewHolder() as? MusicArtistCatalogVh)?.onResume()
    }

    class Builder(artistId: String) : Navigator(MusicArtistCatalogFragment::class.java) {
        init {
            args.putString(KEY_ARTIST_ID, artistId)
        }
    }
}
