package com.vk.dto.stickers

import android.graphics.Color
import org.json.JSONObject

/**
 * A holiday or media event that marks words in texts with its own colour.
 */
class SpecialEvent(val id: String, val title: String, private val colorValue: String?) {

    /**
     * The colour falls back to null, not "", so color() turns to green when it is absent.
     */
    constructor(json: JSONObject) : this(json.optString("id"), json.optString("title"), json.optString("color", null))

    /** The event's colour, green when it has none or a bad one. */
    fun color(): Int = colorValue?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.GREEN
}
