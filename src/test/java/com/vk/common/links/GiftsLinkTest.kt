/*
 * Checks that LinkProcessor accepts a gifts link for a user in the Friends list and navigates the
 * activity to GiftsCatalogFragment.
 */
package com.vk.common.links

import com.vk.catalog2.core.CatalogTestBase
import com.vk.discover.DiscoverFragment
import com.vk.dto.user.UserProfile
import com.vtosters.lite.data.Friends
import com.vtosters.lite.fragments.gifts.GiftsCatalogFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftsLinkTest : CatalogTestBase() {

    @Test
    fun giftsLinkOfAFriendOpensTheGiftsCatalog() {
        val activity = open(DiscoverFragment::class.java)
        // Friends is shared state, so user 5 is added for this check only and removed in finally
        // even if an assertion fails.
        Friends.add(UserProfile().apply { uid = 5 })
        try {
            assertTrue(LinkProcessor.openLink(activity, "https://vk.com/gifts5"))
            idle()
            assertTrue(activity.navigationController.getCurrentFragment() is GiftsCatalogFragment)
        } finally {
            Friends.remove(5)
        }
    }
}
