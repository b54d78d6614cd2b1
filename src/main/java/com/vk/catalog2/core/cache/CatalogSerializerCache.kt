package com.vk.catalog2.core.cache

import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.api.dto.CatalogCatalogResponse
import com.vk.common.cache.SerializerCache
import com.vk.core.serialize.Serializer
import io.reactivex.Observable
import org.json.JSONObject

/**
 * A catalog kept on the device under [key] in [SerializerCache], shown when the server can't be
 * reached.
 */
class CatalogSerializerCache(private val key: String) {

    /**
     * Only the raw JSON text is stored. load parses it again, so old entries are read with the
     * current parser's rules.
     */
    fun save(response: CatalogCatalogResponse) = SerializerCache.put(key, CachedCatalog(response.json.toString()))

    /**
     * Parsing runs inside map, so text that is not valid JSON reaches the subscriber as an error.
     */
    fun load(parser: CatalogParser): Observable<CatalogCatalogResponse> =
        SerializerCache.loadParcelable<CachedCatalog>(key).map { parser.parseCatalog(JSONObject(it.json)) }

    /** The catalog's answer as text, written in parts as one string is limited to 64 KB. */
    internal class CachedCatalog(val json: String) : Serializer.StreamParcelableAdapter() {

        override fun writeToParcel(s: Serializer) {
            // For example, a 40000-char answer gives 3 parts: 16000, 16000 and 8000. An empty
            // answer writes 0 parts.
            val parts = json.chunked(PART)
            s.writeInt(parts.size)
            parts.forEach { s.writeString(it) }
        }

        companion object {
            /**
             * 16000 chars stay under 64 KB even at 3 bytes a char: 48000 bytes.
             */
            private const val PART = 16000

            @JvmField
            val CREATOR = object : Serializer.Creator<CachedCatalog>() {
                // Reads the count, then that many strings in order, mirroring writeToParcel. A
                // count of 0 reads back as an empty string.
                override fun createFromSerializer(s: Serializer) = CachedCatalog((0 until s.readInt()).joinToString("") { s.readString() })

                override fun newArray(size: Int): Array<CachedCatalog?> = arrayOfNulls(size)
            }
        }
    }
}
