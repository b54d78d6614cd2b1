package com.vk.profile.catalog

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment

/** The viewer's communities and events. */
class CommunitiesCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = CommunitiesCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_communities)
}
