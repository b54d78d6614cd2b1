package app.integration.shopping.catalog

import android.os.Bundle
import com.vk.catalog2.core.DefaultCatalogConfiguration

/** The shopping centre's catalog: product and shop link tiles. */
class ShoppingCenterCatalog(bundle: Bundle?) : DefaultCatalogConfiguration(bundle ?: Bundle().apply { putString("catalog_entry_point", "shopping") })
