package com.vk.dto.common.actions

import org.json.JSONObject

/**
 * What a button of a block does when tapped.
 */
abstract class Action {
    /**
     * A null object and an unknown type both parse to null, so callers must allow for no action.
     */
    companion object {
        /** The action of [json], or null when its type is not known. */
        @JvmStatic
        fun parse(json: JSONObject?): Action? = when (json?.optString("type")) {
            "open_url" -> ActionOpenUrl(json.optString("url"))
            else -> null
        }
    }
}

/**
 * Opens a link.
 */
class ActionOpenUrl(val url: String) : Action()
