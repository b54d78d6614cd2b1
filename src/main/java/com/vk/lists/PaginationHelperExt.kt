package com.vk.lists

/**
 * Building a [PaginationHelper] onto its list.
 */
object PaginationHelperExt {

    /**
     * Binding right after building loads the first page at once, unless reload on bind is off.
     */
    @JvmStatic
    fun build(builder: PaginationHelper.Builder, view: RecyclerPaginatedView): PaginationHelper =
        builder.build().also { it.bindTo(view) }
}
