package com.vk.newsfeed

import com.vk.dto.stickers.SpecialEvent
import org.json.JSONObject

/**
 * The special events running now, as the server last listed them.
 */
object SpecialEventController {

    /** A list of events as the server gave it. */
    class Events(private val list: List<SpecialEvent>) {
        fun items() = list
    }

    @Volatile
    private var current: Events? = null

    @JvmStatic
    fun currentEvents(): Events? = current

    /** Keeps the events of the server's answer [json] (its "items"). */
    @JvmStatic
    fun update(json: JSONObject) {
        val items = json.optJSONArray("items")
        current = Events((0 until (items?.length() ?: 0)).map { SpecialEvent(items!!.getJSONObject(it)) })
    }
}
