package com.vk.catalog2.core.api.dto

import com.vk.catalog2.video.VideoOwnerFiller
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.stickers.StickerStockItem
import com.vk.dto.tags.TagLink
import com.vk.dto.user.UserProfile
import com.vk.dto.video.VideoAlbum
import org.json.JSONArray
import org.json.JSONObject

/**
 * The items that an answer's blocks refer to by id.
 */
class CatalogExtendedData(json: JSONObject) {
    /**
     * Each map is keyed by the item's id as a string. A repeated id keeps the last item.
     */
    val groups: Map<String, Group> = index(json.optJSONArray("groups")) { Group(it) to it.optString("id") }
    val profiles: Map<String, UserProfile> = index(json.optJSONArray("profiles")) { UserProfile(it) to it.optString("id") }
    /**
     * Video owners are filled from profiles and groups, so those two must be declared above:
     * declaration order is initialization order.
     */
    val videos: Map<String, VideoFile> = index(json.optJSONArray("videos")) { VideoFile(it).let { v -> VideoOwnerFiller.fillOwners(v, profiles, groups); v to VideoFile.createVideoId(v.ownerId, v.id) } }
    val stickerPacks: Map<String, StickerStockItem> = index(json.optJSONArray("sticker_packs")) { StickerStockItem.parse(it) to it.optString("id") }
    val links: Map<String, TagLink> = index(json.optJSONArray("links")) { TagLink(it) to it.optString("id") }
    /**
     * Keyed by owner and album id joined by an underscore: owner 7, album 3 gives "7_3".
     */
    val albums: Map<String, VideoAlbum> = index(json.optJSONArray("video_albums")) { VideoAlbum(it).let { a -> a to "${a.ownerId()}_${a.id}" } }
    val artists: Map<String, JSONObject> = index(json.optJSONArray("artists")) { it to it.optString("id") }

    /**
     * A null array gives an empty map.
     */
    private fun <T> index(array: JSONArray?, parse: (JSONObject) -> Pair<T, String>): Map<String, T> =
        (0 until (array?.length() ?: 0)).associate { parse(array!!.getJSONObject(it)).let { (item, id) -> id to item } }
}

/**
 * A section of a catalog as the server sends it: its blocks, still in JSON, and the next page.
 */
class CatalogSection(val id: String, val title: String, val blocks: List<JSONObject>, private val nextFrom: String?, val json: JSONObject) {
    fun nextFromToken(): String? = nextFrom
}

/** A catalog: its sections and the one to show first. */
class CatalogCatalogResponse(val sections: List<CatalogSection>, val defaultSection: String?, val extended: CatalogExtendedData, val json: JSONObject)

/** One page of a section. */
class CatalogSectionResponse(private val section: CatalogSection?, private val extended: CatalogExtendedData?) {
    /**
     * Null when the answer had no section.
     */
    fun item(): CatalogSection? = section
    fun extended(): CatalogExtendedData? = extended
}
