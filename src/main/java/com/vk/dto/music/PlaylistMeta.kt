/*
 * Holds a single display flag for a playlist, stored as a boolean in the Serializer stream and as
 * the "view" string in JSON, where only the value "compact" sets it.
 */
package com.vk.dto.music

import com.vk.core.serialize.JSONSerialize
import com.vk.core.serialize.Serializer
import com.vk.dto.common.data.JsonObjBuilder
import com.vk.dto.common.data.JsonParser

import org.json.JSONObject

data class PlaylistMeta(val isCompat: Boolean = false) : Serializer.StreamParcelableAdapter(), JSONSerialize {

    private constructor(serializer: Serializer) : this(
        serializer.readBoolean()
    )

    /**
     * getString throws JSONException when "view" is absent; any other present value, such as
     * "default", gives false.
     */
    constructor(json: JSONObject) : this(
        "compact" == json.getString("view")
    )

    override fun toJson(): JSONObject = JsonObjBuilder.build {
        // The flag maps back to "compact" when set and to null otherwise.
        it.put("view", if (isCompat) "compact" else null)
    }

    override fun writeToParcel(serializer: Serializer) {
        serializer.writeBoolean(isCompat)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<PlaylistMeta> = object : Serializer.Creator<PlaylistMeta>() {
            override fun createFromSerializer(serializer: Serializer): PlaylistMeta = PlaylistMeta(serializer)

            override fun newArray(size: Int): Array<PlaylistMeta?> = arrayOfNulls(size)
        }

        init {
            object : JsonParser<PlaylistMeta>() {
                override fun parse(json: JSONObject): PlaylistMeta = PlaylistMeta(json)
            }
        }
    }
}
