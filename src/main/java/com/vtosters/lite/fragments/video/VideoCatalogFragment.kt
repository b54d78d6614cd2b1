package com.vtosters.lite.fragments.video

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment

/** The viewer's video catalog. */
class VideoCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = VideoCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_video)
}
