package com.vk.dto.tags

import com.vk.dto.common.Image
import org.json.JSONObject

/**
 * A link tile of the shopping catalog: a product or a page, with its picture.
 */
class TagLink(val id: String, val url: String, val title: String, val photo: Image, val product: Product?) {

    /** The price side of a product link; [discount] in percent. */
    class Product(val discount: Int)

    /**
     * Missing fields become empty strings and the empty image. product is null unless present, and
     * its discount is 0 when absent.
     */
    constructor(json: JSONObject) : this(
        json.optString("id"),
        json.optString("url"),
        json.optString("title"),
        json.optJSONArray("photo")?.let { Image(it) } ?: Image.EMPTY_IMAGE,
        json.optJSONObject("product")?.let { Product(it.optInt("discount")) }
    )
}
