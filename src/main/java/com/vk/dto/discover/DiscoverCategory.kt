package com.vk.dto.discover

import org.json.JSONObject

/**
 * A themed section of the discover feed, shown as a tab.
 */
data class DiscoverCategory(val id: String, val title: String, val type: DiscoverCategoryType, val ref: Ref) {

    /** The referrer and view mode that the section's screens report. */
    data class Ref(val ref: String, val viewMode: String)

    companion object {
        /**
         * Any type but "feed", including none, becomes DISCOVER. ref and view mode default to
         * "discover" and "single".
         */
        @JvmStatic
        fun parse(json: JSONObject) = DiscoverCategory(
            json.optString("id"), json.optString("title"),
            if (json.optString("type") == "feed") DiscoverCategoryType.FEED else DiscoverCategoryType.DISCOVER,
            Ref(json.optString("ref", "discover"), json.optString("view_mode", "single"))
        )
    }
}

/** Whether a section is a discover grid or a plain feed. */
enum class DiscoverCategoryType { DISCOVER, FEED }

/** Why a discover page is loaded: shown to the user, or fetched ahead of time. */
enum class DiscoverIntent { INITIAL, RELOAD, PRELOAD }
