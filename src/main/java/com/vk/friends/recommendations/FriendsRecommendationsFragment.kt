/*
 * Catalog screen of possible friends. It uses the same configuration and the same entry point name
 * as FriendsCatalogFragment, with its own title.
 */
package com.vk.friends.recommendations

import com.vk.catalog2.core.entryPointNameFor
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.friends.catalog.FriendsCatalogConfiguration
import com.vtosters.lite.R

/**
 * People the user may know, with their friend-request buttons: the friends catalog.
 */
class FriendsRecommendationsFragment : BaseCatalogFragment() {
    override fun createConfiguration() = FriendsCatalogConfiguration()

    override fun title(): String = getString(R.string.friends_recommendations)

    /**
     * Borrows FriendsCatalogFragment's entry point name, so this screen loads that catalog's
     * content.
     */
    override fun entryPointName() = entryPointNameFor(FriendsCatalogFragment::class)
}
