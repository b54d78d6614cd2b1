/*
 * Passes a categories container through an Rx map step unchanged, and registers the ids of the
 * other container's categories that differ at the same index.
 */
package com.vk.discover

import io.reactivex.functions.Function
import kotlin.math.max

internal class CategoriesMerger(private val other: DiscoverCategoriesContainer) :
    Function<DiscoverCategoriesContainer, DiscoverCategoriesContainer> {
    override fun apply(categories: DiscoverCategoriesContainer): DiscoverCategoriesContainer {
        // Registers the ids of the other container's categories that differ at the same position
        with(categories) {
            // The loop runs to the larger of the two sizes, and getOrNull returns null past the
            // end of a list. Extra entries at the end of other are compared against null, while
            // extra entries in the incoming list are skipped.
            for (i in 0 until max(this.categories.size, other.categories.size)) {
                val category = this.categories.getOrNull(i)
                val otherCategory = other.categories.getOrNull(i)
                if (otherCategory != null && !DiscoverDataProvider.isSameCategory(otherCategory, category)) {
                    DiscoverDataProvider.registerId(DiscoverDataProvider.categoryId(otherCategory, i))
                }
            }
        }
        return categories
    }
}
