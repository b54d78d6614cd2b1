package com.vk.catalog2.core

/** The catalog's layouts. */
object LayoutResources {
    const val catalog_error = R.layout.catalog_error
    const val catalog_progress = R.layout.catalog_progress
    const val catalog_frame_layout = R.layout.catalog_frame_layout
    const val catalog_list_vertical = R.layout.catalog_list_vertical
    const val catalog_tabs = R.layout.catalog_tabs
    const val catalog_root = R.layout.catalog_root
    const val catalog_item = R.layout.catalog_item
    const val catalog_header = R.layout.catalog_header
}

/** The catalog's view ids. */
object CatalogIds {
    const val error_text = R.id.catalog_error_text
    const val error_retry = R.id.catalog_error_retry
    const val title = R.id.catalog_title
    const val subtitle = R.id.catalog_subtitle
    const val icon = R.id.catalog_icon
    const val badge = R.id.catalog_badge
    const val show_all = R.id.catalog_show_all
    const val toolbar = R.id.catalog_toolbar
}
