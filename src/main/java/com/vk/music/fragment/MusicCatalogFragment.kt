package com.vk.music.fragment

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.catalog.MusicCatalogConfiguration

/** The viewer's music catalog. */
class MusicCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = MusicCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_music)
}
