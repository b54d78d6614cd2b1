/*
 * Parses one chunk of the keyword dictionary into a map from word to sticker ids. When the
 * response has no dictionary array, that map is null. Chunk number, count and hash pass through
 * unchanged, defaulting to 0 or an empty string.
 */
package com.vk.dto.stickers

import org.json.JSONObject

/**
 * One chunk of the sticker keyword dictionary: word to sticker ids. [dictionary] is null when
 * the caller's chunks hash is still current.
 */
class KeywordsDictionaryChunk(
    val chunk: Int,
    val chunksCount: Int,
    val chunksHash: String,
    val dictionary: Map<String, List<Int>>?
) {

    companion object {
        @JvmStatic
        fun parseChunk(json: JSONObject): KeywordsDictionaryChunk {
            val entries = json.optJSONArray("dictionary")
            // Builds the map only when "dictionary" exists; otherwise dictionary stays null.
            val dictionary = entries?.let {
                val words = mutableMapOf<String, List<Int>>()
                for (i in 0 until it.length()) {
                    val entry = it.getJSONObject(i)
                    val stickers = entry.getJSONArray("user_stickers")
                    val ids = (0 until stickers.length()).map { index -> stickers.getInt(index) }
                    val keys = entry.getJSONArray("words")
                    // Every word of an entry shares the same ids list; a word that appears again
                    // in a later entry is overwritten by it.
                    for (k in 0 until keys.length()) words[keys.getString(k)] = ids
                }
                words
            }
            return KeywordsDictionaryChunk(json.optInt("chunk"), json.optInt("chunks_count"), json.optString("chunks_hash"), dictionary)
        }
    }
}
