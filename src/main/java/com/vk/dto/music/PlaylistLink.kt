/*
 * Identifies a playlist by id, owner id and optional access key, and converts it to and from the
 * Serializer stream and JSON under the keys playlist_id, owner_id and access_key.
 */
package com.vk.dto.music

import com.vk.core.serialize.JSONSerialize
import com.vk.core.serialize.Serializer
import com.vk.dto.common.data.JsonObjBuilder

import org.json.JSONObject

data class PlaylistLink @JvmOverloads constructor(
    val id: Int,
    val ownerId: Int,
    val accessKey: String? = null
) : Serializer.StreamParcelableAdapter(), JSONSerialize {

    constructor(serializer: Serializer) : this(
        serializer.readInt(),
        serializer.readInt(),
        serializer.readString()
    )

    /**
     * optInt yields 0 for a missing id, and optString yields an empty string, not null, for a
     * missing access key.
     */
    constructor(json: JSONObject) : this(
        json.optInt("playlist_id"),
        json.optInt("owner_id"),
        json.optString("access_key")
    )

    override fun toJson(): JSONObject = JsonObjBuilder.build {
        it.put("playlist_id", id)
        it.put("owner_id", ownerId)
        it.put("access_key", accessKey)
    }

    /**
     * The write order must match the serializer constructor: id, ownerId, then accessKey.
     */
    override fun writeToParcel(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeInt(ownerId)
        serializer.writeString(accessKey)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<PlaylistLink> = object : Serializer.Creator<PlaylistLink>() {
            override fun createFromSerializer(serializer: Serializer): PlaylistLink = PlaylistLink(serializer)

            override fun newArray(size: Int): Array<PlaylistLink?> = arrayOfNulls(size)
        }
    }
}
