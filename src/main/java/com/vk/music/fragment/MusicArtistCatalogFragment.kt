package com.vk.music.fragment

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.catalog.MusicArtistCatalogConfiguration
import com.vk.navigation.NavigatorKeys

/** An artist's page. */
class MusicArtistCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = MusicArtistCatalogConfiguration(arguments?.getInt(NavigatorKeys.OWNER_ID) ?: 0)

    override fun title(): String = getString(R.string.catalog_title_artist)
}
