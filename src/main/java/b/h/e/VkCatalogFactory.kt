/*
 * Saves a CatalogConfiguration into a Bundle tagged with its class's simple name, and restores it
 * by matching that tag against a fixed list of configuration types. restore depends on the
 * KEY_CLASS entry that save writes, so only bundles produced by save can be restored. A null
 * bundle or an unknown tag throws CatalogRestoreException.
 */
package b.h.e

import android.os.Bundle
import app.integration.catalogconfig.CatalogConfigurationFactory
import app.integration.shopping.catalog.ShoppingCenterCatalog
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.error.CatalogRestoreException
import com.vk.friends.catalog.FriendsCatalogConfiguration
import com.vk.music.catalog.MusicArtistCatalogConfiguration
import com.vk.music.catalog.MusicCatalogConfiguration
import com.vk.music.catalog.MusicSearchCatalogConfiguration
import com.vk.music.fragment.StickersCatalogConfiguration
import com.vk.music.stories.MusicStoriesCatalogConfiguration
import com.vk.profile.catalog.CommunitiesCatalogConfiguration
import com.vtosters.lite.fragments.video.VideoCatalogConfiguration

class VkCatalogFactory : CatalogConfigurationFactory {

    /**
     * Returning Nothing lets the compiler treat the null check in restore as exiting, so bundle is
     * smart-cast to non-null after it.
     */
    private fun restoreFailed(bundle: Bundle?): Nothing =
        throw CatalogRestoreException("Can't restore configuration: $bundle")

    override fun save(catalogConfiguration: CatalogConfiguration): Bundle {
        val bundle = catalogConfiguration.toBundle()
        // The tag is written after toBundle, so it replaces any KEY_CLASS value the configuration
        // put there itself.
        bundle.putString(KEY_CLASS, catalogConfiguration::class.java.simpleName)

        return bundle
    }

    override fun restore(bundle: Bundle?): CatalogConfiguration {
        if (bundle == null) restoreFailed(bundle)
        // Matching uses simple names only, so renaming a configuration class stops bundles saved
        // under the old name from restoring.
        return when (bundle.getString(KEY_CLASS)) {
            CommunitiesCatalogConfiguration::class.java.simpleName -> CommunitiesCatalogConfiguration(bundle)
            VideoCatalogConfiguration::class.java.simpleName -> VideoCatalogConfiguration(bundle)

            StickersCatalogConfiguration::class.java.simpleName -> StickersCatalogConfiguration(bundle)
            ShoppingCenterCatalog::class.java.simpleName -> ShoppingCenterCatalog(bundle)
            // This configuration is rebuilt without the bundle, so nothing it saved is read back.
            MusicStoriesCatalogConfiguration::class.java.simpleName -> MusicStoriesCatalogConfiguration()
            MusicSearchCatalogConfiguration::class.java.simpleName -> MusicSearchCatalogConfiguration(bundle)
            MusicArtistCatalogConfiguration::class.java.simpleName -> MusicArtistCatalogConfiguration(bundle)
            MusicCatalogConfiguration::class.java.simpleName -> MusicCatalogConfiguration(bundle)
            FriendsCatalogConfiguration::class.java.simpleName -> FriendsCatalogConfiguration(bundle)
            else -> restoreFailed(bundle)
        }
    }

    companion object {
        // Bundle key holding the simple class name of the saved configuration
        private const val KEY_CLASS = "___CTLG_KEY_CLASS__"
    }
}
