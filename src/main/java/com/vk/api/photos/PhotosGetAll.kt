/*
 * Requests one page of an owner's photos by offset and count, and turns the response object's
 * items array into a list that also carries the server's total count.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import org.json.JSONObject

/**
 * One page of the photos of [ownerId], newest first.
 */
open class PhotosGetAll(ownerId: Int, offset: Int, count: Int) : ApiRequest<VKList<Photo>>("photos.getAll") {

    init {
        addIntParam("owner_id", ownerId)
        addIntParam("offset", offset)
        addIntParam("count", count)
    }

    override fun parseResponse(json: JSONObject): VKList<Photo> {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        // The list is created with the total from "count", 0 if absent, while it holds only the
        // items of this page.
        return VKList<Photo>(response.optInt("count")).apply {
            for (i in 0 until items.length()) add(Photo(items.getJSONObject(i)))
        }
    }
}
