/*
 * An album of videos read from JSON; missing fields default to 0 or an empty string.
 */
package com.vk.dto.video

import org.json.JSONObject

/**
 * A user's or community's video album.
 */
class VideoAlbum(val id: Int, private val ownerId: Int, val title: String, val count: Int) {

    constructor(json: JSONObject) : this(json.optInt("id"), json.optInt("owner_id"), json.optString("title"), json.optInt("count"))

    fun ownerId(): Int = ownerId
}
