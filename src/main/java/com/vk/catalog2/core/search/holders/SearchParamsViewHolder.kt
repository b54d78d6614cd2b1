package com.vk.catalog2.core.search.holders

import com.vk.catalog2.core.holders.common.CatalogViewHolder

/**
 * A catalog search's filters: a sheet to pick them ([showFilters]) and a panel over the results
 * that names the picked ones.
 */
interface SearchParamsViewHolder : CatalogViewHolder {
    /** [listener] is told each time the panel is shown or hidden. */
    fun setResultListener(listener: (Boolean) -> Unit)

    /**
     * Shows or hides the panel over the results.
     */
    fun setParamsVisible(visible: Boolean)

    fun showFilters()

    fun hasActiveFilters(): Boolean

    fun recycle()
}
