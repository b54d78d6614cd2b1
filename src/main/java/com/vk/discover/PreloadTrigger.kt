/*
 * When preloading is on, starts loading the selected category's items with the PRELOAD intent. On
 * success ContainerStorer stores them, and on failure RemoveIdOnError drops the pending id.
 */
package com.vk.discover

import com.vk.dto.discover.DiscoverIntent

import io.reactivex.functions.Consumer

internal class PreloadTrigger(private val preload: Boolean) : Consumer<DiscoverCategoriesContainer> {
    override fun accept(t: DiscoverCategoriesContainer) {
        if (!preload) {
            return
        }
        val category = t.categories.getOrNull(t.selectedPosition)
        val id = category?.let {
            DiscoverDataProvider.categoryId(it, t.selectedPosition)
        }
            ?: return
        DiscoverDataProvider.loadContainer(id, true, DiscoverIntent.PRELOAD).subscribe(ContainerStorer(id), RemoveIdOnError(id))
    }
}
