/*
 * Holds one photo, read either from API JSON or back from a Serializer stream. writeToParcel and
 * CREATOR must keep the same field order. Equality and the string form use only owner and id, plus
 * the access key for the string.
 */
package com.vk.dto.photo

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import org.json.JSONObject

/**
 * A photo of an album: its owner, ids, caption and sizes.
 */
class Photo(
    @JvmField val id: Int,
    @JvmField val ownerId: Int,
    @JvmField val albumId: Int,
    @JvmField val text: String?,
    @JvmField val date: Int,
    @JvmField val accessKey: String?,
    @JvmField val image: Image
) : Serializer.StreamParcelableAdapter() {

    /**
     * A missing "sizes" array gives EMPTY_IMAGE, so image is never null; a missing text becomes an
     * empty string.
     */
    constructor(json: JSONObject) : this(
        json.optInt("id"),
        json.optInt("owner_id"),
        json.optInt("album_id"),
        json.optString("text"),
        json.optInt("date"),
        json.optString("access_key", null),
        json.optJSONArray("sizes")?.let { Image(it) } ?: Image.EMPTY_IMAGE
    )

    /** The size to show at [height] pixels high; an empty size when the photo has none. */
    fun getImageByHeight(height: Int): ImageSize = image.getImageByHeight(height) ?: ImageSize.EMPTY

    /**
     * Like getImageByHeight, returns ImageSize.EMPTY instead of null when no size fits.
     */
    fun getImageByWidth(width: Int): ImageSize = image.getImageByWidth(width) ?: ImageSize.EMPTY

    /**
     * Album, caption and access key are ignored, so two copies of one photo with different keys
     * are equal.
     */
    override fun equals(other: Any?) = other is Photo && other.id == id && other.ownerId == ownerId

    /**
     * Uses the same two fields as equals, so equal photos hash alike.
     */
    override fun hashCode() = 31 * id + ownerId

    /**
     * Owner 1, id 2 and no key give "photo1_2"; with a key, an underscore and the key are
     * appended.
     */
    override fun toString() = "photo${ownerId}_$id" + (accessKey?.let { "_$it" } ?: "")

    /**
     * The write order must match the read order in CREATOR field for field, or fields get read
     * into the wrong slots.
     */
    override fun writeToParcel(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeInt(ownerId)
        serializer.writeInt(albumId)
        serializer.writeString(text)
        serializer.writeInt(date)
        serializer.writeString(accessKey)
        serializer.writeStreamParcelable(image)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Photo>() {
            // Reads the fields in the order writeToParcel wrote them; a null image is replaced
            // with EMPTY_IMAGE.
            override fun createFromSerializer(serializer: Serializer) = Photo(
                serializer.readInt(), serializer.readInt(), serializer.readInt(), serializer.readString(),
                serializer.readInt(), serializer.readString(),
                serializer.readStreamParcelable(Image::class.java.classLoader) ?: Image.EMPTY_IMAGE
            )

            override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
        }
    }
}
