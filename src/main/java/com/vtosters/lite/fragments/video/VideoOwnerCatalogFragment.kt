/*
 * Shows the video catalog of the user or community whose id the fragment arguments carry under
 * NavigatorKeys.OWNER_ID.
 */
package com.vtosters.lite.fragments.video

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.navigation.NavigatorKeys

/** The video catalog of a user or community. */
class VideoOwnerCatalogFragment : BaseCatalogFragment() {
    /**
     * Missing arguments and a missing key both give owner id 0.
     */
    override fun createConfiguration() = VideoCatalogConfiguration(arguments?.getInt(NavigatorKeys.OWNER_ID) ?: 0)

    override fun title(): String = getString(R.string.catalog_title_video)
}
