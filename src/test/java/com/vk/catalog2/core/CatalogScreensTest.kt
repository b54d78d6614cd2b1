package com.vk.catalog2.core

import com.vk.lists.RecyclerPaginatedView
import com.vk.profile.catalog.CommunitiesCatalogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest : CatalogTestBase() {

    @Test
    fun communitiesShowPageOnAndReload() {
        open(CommunitiesCatalogFragment::class.java)
        assertEquals(
            listOf("Hiking club", "Chess lovers", "Night runners", "Film notes", "More", "Bakers"),
            texts(CatalogIds.title).filter { it != "Communities" }
        )
        server.data.getJSONArray("catalog_groups").getJSONObject(0).put("name", "Chess club")
        views(root()).filterIsInstance<RecyclerPaginatedView>().single().reload()
        idle()
        assertEquals("Chess club", texts(CatalogIds.title)[1])
    }
}
