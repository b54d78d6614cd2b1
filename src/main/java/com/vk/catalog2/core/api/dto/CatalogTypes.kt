package com.vk.catalog2.core.api.dto

/**
 * What the items of a catalog block are, as the server names it in `data_type`.
 */
enum class CatalogDataType(val serverName: String) {
    DATA_TYPE_NONE("none"),
    DATA_TYPE_SECTION("section"),
    DATA_TYPE_GROUPS("groups"),
    DATA_TYPE_VIDEOS("videos"),
    DATA_TYPE_VIDEO_ALBUMS("video_albums"),
    DATA_TYPE_STICKER_PACKS("sticker_packs"),
    DATA_TYPE_MUSIC_ARTISTS("artists"),
    DATA_TYPE_USERS("users"),
    DATA_TYPE_LINKS("links"),
    DATA_SYNTHETIC_SHOW_ALL("synthetic_show_all");

    companion object {
        /**
         * Null and any name not listed map to DATA_TYPE_NONE, so an unknown server type never
         * throws. Matching is exact and case-sensitive.
         */
        fun of(name: String?): CatalogDataType = values().firstOrNull { it.serverName == name } ?: DATA_TYPE_NONE
    }
}

/**
 * How a catalog block is laid out, as the server names it in `layout.name`.
 */
enum class CatalogViewType(val serverName: String) {
    LIST("list"),
    HEADER("header"),
    SLIDER("slider"),
    LARGE_SLIDER("large_slider"),
    DOUBLE_STACKED_SLIDER("double_stacked_slider"),
    TRIPLE_STACKED_SLIDER("triple_stacked_slider"),
    BUTTON("button");

    companion object {
        /**
         * A null or unknown layout name falls back to LIST rather than failing.
         */
        fun of(name: String?): CatalogViewType = values().firstOrNull { it.serverName == name } ?: LIST
    }
}

/**
 * One choice of a block's filter popup.
 */
data class CatalogFilterData(val id: String, val text: String, val isSelected: Boolean)
