/*
 * Checks that VkCatalogFactory saves a video catalog configuration and restores it with the same
 * owner id and entry point. It also checks that restoring null throws CatalogRestoreException, and
 * that a VideoOwnerCatalogFragment still shows the same catalog block titles after its activity is
 * recreated.
 */
package b.h.e

import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.CatalogTestBase
import com.vk.catalog2.core.error.CatalogRestoreException
import com.vtosters.lite.fragments.video.VideoCatalogConfiguration
import com.vtosters.lite.fragments.video.VideoOwnerCatalogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VkCatalogFactoryTest : CatalogTestBase() {

    @Test
    fun savesAndRestoresAConfiguration() {
        // The negative owner id -10 must survive the round trip unchanged.
        val restored = VkCatalogFactory().restore(VkCatalogFactory().save(VideoCatalogConfiguration(-10))) as VideoCatalogConfiguration
        assertEquals(-10, restored.ownerId)
        assertEquals("video", restored.entryPoint)
    }

    @Test(expected = CatalogRestoreException::class)
    fun anUnknownBundleFailsToRestore() {
        VkCatalogFactory().restore(null)
    }

    @Test
    fun aRecreatedScreenKeepsItsCatalog() {
        open(VideoOwnerCatalogFragment::class.java)
        // Recreation rebuilds the fragment from its saved state. Seeing the full list of titles
        // afterwards shows the catalog was restored and loaded again.
        controller.recreate()
        idle()
        assertEquals(listOf("New videos", "Sunset over the ridge", "Snow trail", "Albums", "Trips"), texts(CatalogIds.title))
    }
}
