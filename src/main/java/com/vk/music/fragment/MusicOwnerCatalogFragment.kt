/*
 * Shows the music catalog of the owner whose id is in the arguments.
 */
package com.vk.music.fragment

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.catalog.MusicCatalogConfiguration
import com.vk.navigation.NavigatorKeys

/** The music catalog of a user or community. */
class MusicOwnerCatalogFragment : BaseCatalogFragment() {
    /**
     * No arguments or no owner id give 0, the same default owner the configuration uses.
     */
    override fun createConfiguration() = MusicCatalogConfiguration(arguments?.getInt(NavigatorKeys.OWNER_ID) ?: 0)

    override fun title(): String = getString(R.string.catalog_title_music)
}
