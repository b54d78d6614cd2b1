package com.vk.profile.ui.video

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.fragments.video.VideoCatalogConfiguration

/** A user's videos. */
class ProfileVideoCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = VideoCatalogConfiguration(arguments?.getInt(NavigatorKeys.OWNER_ID) ?: 0)

    override fun title(): String = getString(R.string.catalog_title_video)
}
