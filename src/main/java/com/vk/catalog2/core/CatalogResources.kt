/*
 * Gives the catalog's Android resources short, stable names grouped by kind: layouts, view ids,
 * strings, dimensions, theme attributes, drawables, plurals and arrays. Each field is a
 * compile-time copy of an R constant, so code refers to these objects instead of R directly. A few
 * names differ from the resource they point at, and two fields share one attribute, so check the
 * right-hand side before renaming or reusing one.
 */
package com.vk.catalog2.core

/** The catalog's layouts. */
object LayoutResources {
    /**
     * The field names here match the layout names, except for catalog_toolbar_friends below.
     */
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
    const val catalog_video_small_item = R.layout.catalog_video_small_item
    const val catalog_stickers_triple_stacked_slider_item = R.layout.catalog_stickers_triple_stacked_slider_item
    const val catalog_root_vh_layout_no_behaviour = R.layout.catalog_root_vh_layout_no_behaviour
    const val catalog_list_vertical_with_appbar_behaviour = R.layout.catalog_list_vertical_with_appbar_behaviour
    const val catalog2_video_search_filter = R.layout.catalog2_video_search_filter
    const val catalog_video_search_params = R.layout.catalog_video_search_params
    const val catalog_spinner_selected = R.layout.catalog_spinner_selected
    const val catalog_spinner_dropdown = R.layout.catalog_spinner_dropdown
    const val catalog_friends_layout = R.layout.catalog_friends_layout
    /**
     * Points at the shared catalog_toolbar layout despite the field's name.
     */
    const val catalog_toolbar_friends = R.layout.catalog_toolbar
}

/** The catalog's view ids. */
object CatalogIds {
    /**
     * Most ids drop the resource's catalog_ prefix (error_text is catalog_error_text). pack_buy,
     * the spinner_*, filter_* and container ids, and vk_app_bar keep their resource names
     * unchanged.
     */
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
    const val icon_meta = R.id.catalog_icon_meta
    const val subscribe_action = R.id.catalog_subscribe_action
    const val video_small_item_restriction = R.id.catalog_video_small_item_restriction
    const val subtitle_date = R.id.catalog_subtitle_date
    const val subtitle_views = R.id.catalog_subtitle_views
    const val preview = R.id.catalog_preview
    const val duration = R.id.catalog_duration
    const val search_params_button = R.id.catalog_search_params_button
    const val search_parameters_view = R.id.catalog_search_parameters_view
    const val search_parameters_text = R.id.catalog_search_parameters_text
    const val search_parameters_close = R.id.catalog_search_parameters_close
    const val spinner_sort_type = R.id.spinner_sort_type
    const val spinner_date_type = R.id.spinner_date_type
    const val spinner_duration_type = R.id.spinner_duration_type
    const val quality_container = R.id.quality_container
    const val safe_container = R.id.safe_container
    const val filter_high_quality = R.id.filter_high_quality
    const val filter_safe = R.id.filter_safe
    const val vk_app_bar = R.id.vk_app_bar
}

/** The catalog's strings. */
object StringResources {
    /**
     * Field names match the string resource names one for one.
     */
    const val catalog_product_discount_template = R.string.catalog_product_discount_template
    const val group_event_join = R.string.group_event_join
    const val group_event_join_unsure = R.string.group_event_join_unsure
    const val event_time_now = R.string.event_time_now
    const val event_past = R.string.event_past
    const val event_on_this_week = R.string.event_on_this_week
    const val community_send_request_toast = R.string.community_send_request_toast
    const val video_views_count_formatted = R.string.video_views_count_formatted
    const val video_search_hint = R.string.video_search_hint
    const val voice_search_unavailable = R.string.voice_search_unavailable
    const val video_catalog_filters = R.string.video_catalog_filters
    const val video_catalog_filters_show_results = R.string.video_catalog_filters_show_results
    const val video_filter_high_quality = R.string.video_filter_high_quality
    const val video_filter_unsafe = R.string.video_filter_unsafe
    const val music_hint_search = R.string.music_hint_search
}

/** The catalog's dimensions. */
object DimenResources {
    /**
     * These names must stay character for character equal to the dimension resources they mirror,
     * or the reference no longer resolves.
     */
    const val stiсkers_catalog_large_slider_image_size = R.dimen.stiсkers_catalog_large_slider_image_size
    const val stiсkers_catalog_double_stacked_slider_image_size = R.dimen.stiсkers_catalog_double_stacked_slider_image_size
    const val stiсkers_catalog_triple_stacked_slider_image_size = R.dimen.stiсkers_catalog_triple_stacked_slider_image_size
    /**
     * Dimens below also holds R.dimen values; these two objects are separate groupings of the same
     * resource kind.
     */
    const val base_link_grid_item_corner_radius = R.dimen.base_link_grid_item_corner_radius
}

/** The theme colours (attributes) the catalog's rows use. */
object Colors {
    /**
     * These are theme attributes (R.attr), not colour resources, so they must be resolved against
     * a theme rather than read as colours.
     */
    const val accent = R.attr.accent
    /**
     * Resolves to the separator_alpha attribute, not a dedicated placeholder attribute.
     */
    const val placeholder_icon_background = R.attr.separator_alpha
    /**
     * icon_outline_secondary and icon_tertiary both resolve to icon_secondary, so the two always
     * render alike.
     */
    const val icon_outline_secondary = R.attr.icon_secondary
    const val text_secondary = R.attr.text_secondary
    const val icon_tertiary = R.attr.icon_secondary
}

/** The catalog's icons. */
object Drawables {
    /**
     * The two follow icons are the 28-size outline pair, one for each follow state's drawable.
     */
    const val ic_follow_outline_28 = R.drawable.ic_follow_outline_28
    const val ic_done_outline_28 = R.drawable.ic_done_outline_28
    /**
     * Field names drop or change the drawable's own name: this one is catalog_placeholder_6.
     */
    const val default_placeholder_6 = R.drawable.catalog_placeholder_6
    /**
     * The field says 64 but points at the ic_video_play_48 drawable.
     */
    const val video_placeholder_64 = R.drawable.ic_video_play_48
    const val bg_video_live = R.drawable.catalog_bg_video_live
    /**
     * Points at catalog_bg_video_duration.
     */
    const val bg_video_duration_label = R.drawable.catalog_bg_video_duration
}

/** The catalog's dimensions that rows read by name. */
object Dimens {
    /**
     * Read by video rows by name; the values live in R.dimen like DimenResources.
     */
    const val video_catalog_small_content_item_width = R.dimen.video_catalog_small_content_item_width
    const val small_video_corner_radius = R.dimen.small_video_corner_radius
}

/** The catalog's plurals. */
object Plurals {
    /**
     * A plurals resource, so it needs a quantity when formatted.
     */
    const val video_views = R.plurals.video_views
}

/** The catalog's arrays. */
object ArrayResources {
    /**
     * The three search arrays and the two *_sec arrays are separate resources, and nothing here
     * links them.
     */
    const val video_search_sort = R.array.video_search_sort
    const val video_search_duration = R.array.video_search_duration
    const val video_search_date = R.array.video_search_date
    const val video_duration_sec = R.array.video_duration_sec
    const val video_upload_date_sec = R.array.video_upload_date_sec
}
