package com.vk.music.fragment

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.catalog.MusicSearchCatalogConfiguration

/** Music search. */
class MusicDiscoverSearchCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = MusicSearchCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_music_search)
}
