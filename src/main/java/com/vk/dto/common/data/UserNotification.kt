/*
 * Parses a notification card from API JSON, taking the button text and link from the nested button
 * object and falling back to EMPTY_IMAGE when there is no image array.
 */
package com.vk.dto.common.data

import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import org.json.JSONObject

/**
 * A notification card shown over the feed, with an optional button that opens a link.
 */
data class UserNotification(
    val id: Int,
    val title: String?,
    val message: String?,
    val buttonText: String?,
    val buttonLink: String?,
    val image: Image
) {
    /**
     * optString with a null fallback leaves absent fields null rather than empty.
     */
    constructor(json: JSONObject) : this(
        json.optInt("id"),
        json.optString("title", null),
        json.optString("message", null),
        json.optJSONObject("button")?.optString("title", null),
        json.optJSONObject("button")?.optJSONObject("action")?.optString("url", null),
        json.optJSONArray("image")?.let { Image(it) } ?: Image.EMPTY_IMAGE
    )

    /**
     * Picks the smallest size at least width wide; getImageByWidth returns ImageSize.EMPTY when
     * there are no sizes, so this result is never null.
     */
    fun getImage(width: Int): ImageSize? = image.getImageByWidth(width)
}
