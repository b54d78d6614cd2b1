package com.vk.shoppingcenter.fragment

import app.integration.shopping.catalog.ShoppingCenterCatalog
import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.navigation.NavigatorKeys

/** The shopping centre. */
class ShoppingCenterCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = ShoppingCenterCatalog(null)

    /**
     * The title comes from the catalog module's resources, not the app's.
     */
    override fun title(): String = getString(R.string.catalog_title_shopping)
}
