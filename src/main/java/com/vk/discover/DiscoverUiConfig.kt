package com.vk.discover

import com.vk.bridges.Account
import com.vk.core.util.Preference

/**
 * How the discover feed lays out its posts: two in a row ("grid", the default) or one ("list").
 */
class DiscoverUiConfig private constructor(val postSpan: Int) {
    companion object {
        /**
         * Only "list" gives a span of 2; anything else, null included, gives 1.
         */
        fun create(config: String?) = DiscoverUiConfig(if (config == "list") 2 else 1)
    }
}

/** The account's discover layout setting. */
internal fun Account.getDiscoverConfig(): String? =
    Preference.getDefaultPrefs().getString("discover_layout_$uid", null)
