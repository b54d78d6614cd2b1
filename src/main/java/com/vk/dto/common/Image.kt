package com.vk.dto.common

import com.vk.core.serialize.Serializer
import org.json.JSONArray

/**
 * One picture in several sizes.
 */
data class Image(val images: List<ImageSize>) : Serializer.StreamParcelableAdapter() {

    constructor(array: JSONArray) : this((0 until array.length()).map { ImageSize(array.getJSONObject(it)) })

    /** The smallest size at least [width] wide, else the widest; [ImageSize.EMPTY] when there is none. */
    fun getImageByWidth(width: Int): ImageSize =
        images.sortedBy { it.width }.let { sizes -> sizes.firstOrNull { it.width >= width } ?: sizes.lastOrNull() } ?: ImageSize.EMPTY

    override fun writeToParcel(serializer: Serializer) {
        serializer.writeInt(images.size)
        images.forEach { serializer.writeStreamParcelable(it) }
    }

    companion object {
        @JvmField
        val EMPTY_IMAGE = Image(emptyList())

        @JvmField
        val CREATOR: Serializer.Creator<Image> = object : Serializer.Creator<Image>() {
            override fun createFromSerializer(serializer: Serializer): Image =
                Image(List(serializer.readInt()) { serializer.readStreamParcelable<ImageSize>(ImageSize::class.java.classLoader) })

            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
