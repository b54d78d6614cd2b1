package app.integration.catalogconfig

import android.os.Bundle
import com.vk.catalog2.core.CatalogConfiguration

/**
 * Saves a catalog screen's configuration into a bundle and reads it back.
 */
interface CatalogConfigurationFactory {
    fun save(catalogConfiguration: CatalogConfiguration): Bundle

    /**
     * Must accept a null bundle and still return a configuration.
     */
    fun restore(bundle: Bundle?): CatalogConfiguration
}
