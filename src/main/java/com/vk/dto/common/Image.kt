package com.vk.dto.common

import com.vk.core.serialize.Serializer
import org.json.JSONArray

/**
 * One picture in several sizes; picks the size that fits a wanted width or height.
 */
data class Image(val images: List<ImageSize>) : Serializer.StreamParcelableAdapter() {

    /**
     * One size per array element, in array order; an element that is not an object throws.
     */
    constructor(json: JSONArray) : this((0 until json.length()).map { ImageSize(json.getJSONObject(it)) })

    fun isEmpty() = images.isEmpty()

    /** The smallest size at least [width] wide, else the widest; [ImageSize.EMPTY] when there is none. */
    fun getImageByWidth(width: Int): ImageSize =
        images.sortedBy { it.width }.let { sorted -> sorted.firstOrNull { it.width >= width } ?: sorted.lastOrNull() } ?: ImageSize.EMPTY

    /** The smallest size at least [height] high, else the highest. */
    fun getImageByHeight(height: Int): ImageSize? =
        images.sortedBy { it.height }.let { sorted -> sorted.firstOrNull { it.height >= height } ?: sorted.lastOrNull() }

    /**
     * The count goes first, then each size; CREATOR reads in that order, so the two must change
     * together.
     */
    override fun writeToParcel(serializer: Serializer) {
        serializer.writeInt(images.size)
        images.forEach { serializer.writeStreamParcelable(it) }
    }

    companion object {
        /**
         * Shared empty image: getImageByWidth gives ImageSize.EMPTY for it, and getImageByHeight
         * gives null.
         */
        @JvmField
        val EMPTY_IMAGE = Image(emptyList())

        @JvmField
        val CREATOR = object : Serializer.Creator<Image>() {
            // Sizes that read back null are dropped, so the list can be shorter than the count
            // that was written.
            override fun createFromSerializer(serializer: Serializer) =
                Image((0 until serializer.readInt()).mapNotNull { serializer.readStreamParcelable<ImageSize>(ImageSize::class.java.classLoader) })

            override fun newArray(size: Int) = arrayOfNulls<Image>(size)
        }
    }
}
