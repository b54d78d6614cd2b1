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
    const val catalog_sheet_option = R.layout.catalog_sheet_option
    const val catalog_link_cell = R.layout.catalog_link_cell
    const val catalog_video_album_item = R.layout.catalog_video_album_item
    const val catalog_stickers_large_slider_item = R.layout.catalog_stickers_large_slider_item
    const val catalog_stickers_double_stacked_slider_item = R.layout.catalog_stickers_double_stacked_slider_item
    const val catalog_stickers_triple_stacked_slider_item = R.layout.catalog_stickers_triple_stacked_slider_item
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
    const val pack_buy = R.id.pack_buy
    const val menu = R.id.catalog_menu
    const val image = R.id.catalog_image
    const val discount = R.id.catalog_discount
}

/** The catalog's strings. */
object StringResources {
    const val catalog_product_discount_template = R.string.catalog_product_discount_template
}

/** The catalog's dimensions. */
object DimenResources {
    const val stiсkers_catalog_large_slider_image_size = R.dimen.stiсkers_catalog_large_slider_image_size
    const val stiсkers_catalog_double_stacked_slider_image_size = R.dimen.stiсkers_catalog_double_stacked_slider_image_size
    const val stiсkers_catalog_triple_stacked_slider_image_size = R.dimen.stiсkers_catalog_triple_stacked_slider_image_size
    const val base_link_grid_item_corner_radius = R.dimen.base_link_grid_item_corner_radius
}
