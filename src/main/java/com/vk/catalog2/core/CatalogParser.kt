/*
 * Turns catalog API JSON into UIBlock trees in two stages. CatalogParser, which inherits the
 * transformer, first reads catalog, section and replacement answers into CatalogSection objects
 * whose blocks stay raw JSON, and builds CatalogExtendedData that indexes the items those blocks
 * refer to by id. CatalogResponseTransformer then walks the sections and turns each block's JSON
 * into an optional header plus its items. Each item is found by looking its id up in that extended
 * data. An item whose id is absent there, or whose data type has no branch, is dropped.
 */
package com.vk.catalog2.core

import com.vk.catalog2.core.api.dto.CatalogCatalogResponse
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogExtendedData
import com.vk.catalog2.core.api.dto.CatalogFilterData
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.api.dto.CatalogSectionResponse
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.api.dto.replacement.CatalogReplacement
import com.vk.catalog2.core.api.dto.replacement.CatalogReplacementResponse
import com.vk.catalog2.core.blocks.CatalogBadge
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockActionEditMode
import com.vk.catalog2.core.blocks.UIBlockActionGoToOwner
import com.vk.catalog2.core.blocks.UIBlockActionShowFilters
import com.vk.catalog2.core.blocks.UIBlockBadge
import com.vk.catalog2.core.blocks.UIBlockCatalog
import com.vk.catalog2.core.blocks.UIBlockGroup
import com.vk.catalog2.core.blocks.UIBlockHeader
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.blocks.UIBlockMusicArtist
import com.vk.catalog2.core.blocks.UIBlockVideo
import com.vk.catalog2.core.blocks.stickers.UIBlockStickerPack
import com.vk.catalog2.core.blocks.UIBlockLink
import com.vk.catalog2.core.blocks.UIBlockVideoAlbum
import com.vk.catalog2.core.blocks.UIBlockProfile
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the catalog API's answers into DTOs.
 */
open class CatalogParser : CatalogResponseTransformer() {

    /**
     * getJSONObject throws a JSONException when "catalog" is absent, while a missing "sections"
     * array just gives an empty list.
     */
    fun parseCatalog(json: JSONObject): CatalogCatalogResponse {
        val catalog = json.getJSONObject("catalog")
        val sections = objects(catalog.optJSONArray("sections")).map { parseSection(it) }
        // The extended data is read from the outer object, beside "catalog" and not inside it.
        return CatalogCatalogResponse(sections, catalog.optString("default_section", null), CatalogExtendedData(json), json)
    }

    /**
     * A missing "section" gives a response whose item() is null, but the extended data is still
     * parsed from the same object.
     */
    fun parseSectionResponse(json: JSONObject) =
        CatalogSectionResponse(json.optJSONObject("section")?.let { parseSection(it) }, CatalogExtendedData(json))

    /** The answer to a request for [replacementIds]; a subclass can note which of them landed. */
    open fun parseReplacement(json: JSONObject, replacementIds: List<String>) = CatalogReplacementResponse(
        objects(json.optJSONArray("replacements")).flatMap { replacement ->
            val blocks = objects(replacement.optJSONArray("to_blocks"))
            // Every source id is paired with the same parsed to_blocks list. So from_block_ids [a,
            // b] with two to_blocks yields two CatalogReplacement entries that share those two
            // blocks.
            strings(replacement.optJSONArray("from_block_ids")).map { CatalogReplacement(it, blocks) }
        },
        CatalogExtendedData(json),
        json.optString("next_from", null)
    )

    /**
     * getString throws when "id" is missing, while title falls back to "" and next_from to null.
     */
    fun parseSection(json: JSONObject) = CatalogSection(
        json.getString("id"), json.optString("title"), objects(json.optJSONArray("blocks")), json.optString("next_from", null), json
    )

    companion object {
        // A null array counts as length 0, so the range is empty and array!! is never reached. Any
        // element that is not an object makes getJSONObject throw.
        fun objects(array: JSONArray?): List<JSONObject> = (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }

        // Same null handling as objects, for string elements.
        fun strings(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
    }
}

/**
 * Turns the server's sections and blocks into [UIBlock]s: a block with a title gets a header; its
 * items become rows of the section, or one nested list when laid out as a slider.
 */
open class CatalogResponseTransformer {

    /**
     * Every section is transformed against the one catalog-wide extended data, and the root block
     * always has the id "catalog".
     */
    fun transformCatalog(response: CatalogCatalogResponse) =
        UIBlockCatalog("catalog", response.sections.map { transformSection(it, response.extended) }, response.defaultSection)

    fun transformSection(section: CatalogSection, extended: CatalogExtendedData): UIBlockList {
        val json = section.json
        // A filter without an id throws. Its text defaults to "" and selected defaults to false.
        val filters = CatalogParser.objects(json.optJSONArray("filters")).map {
            CatalogFilterData(it.getString("id"), it.optString("text"), it.optBoolean("selected"))
        }
        // An owner object without an id gives ownerId 0.
        val owner = json.optJSONObject("owner")?.let {
            UIBlockActionGoToOwner(it.optInt("id"), it.optString("title", null), it.optString("photo", null))
        }
        // Sections are built with state 0, isSection true and no generic actions. Their blocks are
        // flattened from every block's output. The filters action exists only when at least one
        // filter was parsed.
        return UIBlockList(
            section.id, CatalogViewType.LIST, CatalogDataType.DATA_TYPE_SECTION, json.optString("ref"), 0,
            ArrayList(section.blocks.flatMap { transformBlock(it, extended) }), true, section.title, emptyList(),
            section.nextFromToken(),
            json.optString("edit_content_id", null)?.let { UIBlockActionEditMode(it) },
            filters.takeIf { it.isNotEmpty() }?.let { UIBlockActionShowFilters(it) },
            owner
        )
    }

    fun transformBlock(json: JSONObject, extended: CatalogExtendedData): List<UIBlock> {
        val id = json.getString("id")
        // A missing or unknown layout name falls back to LIST. A missing or unknown data_type
        // becomes DATA_TYPE_NONE, for which item() resolves nothing.
        val viewType = CatalogViewType.of(json.optJSONObject("layout")?.optString("name"))
        val dataType = CatalogDataType.of(json.optString("data_type"))
        val items = CatalogParser.strings(json.optJSONArray("items")).mapNotNull { item(id, viewType, dataType, it, extended) }
        val result = ArrayList<UIBlock>()
        // A header is added only when the layout carries a title, and its id is the block id plus
        // "_header".
        json.optJSONObject("layout")?.optString("title", null)?.let { title ->
            val badge = json.optJSONObject("badge")?.let { UIBlockBadge(CatalogBadge(it.optString("text"), it.optString("type"))) }
            result += UIBlockHeader("${id}_header", CatalogViewType.HEADER, dataType, title, badge, json.optString("show_all_section", null))
        }
        // LIST items are spliced straight into the parent. Any other layout wraps them in one
        // nested, unpaged list under the block's own id. For example, a titled slider "b1" with
        // three resolvable items gives [header "b1_header", list "b1" of 3].
        if (viewType == CatalogViewType.LIST) {
            result += items
        } else {
            result += UIBlockList(id, viewType, dataType, "", 0, ArrayList(items), false, "", emptyList(), null, null, null, null)
        }
        return result
    }

    /**
     * Returns null for data types without a branch (NONE, SECTION, synthetic show all) and for ids
     * absent from the matching map.
     */
    private fun item(blockId: String, viewType: CatalogViewType, dataType: CatalogDataType, id: String, extended: CatalogExtendedData): UIBlock? =
        when (dataType) {
            CatalogDataType.DATA_TYPE_GROUPS -> extended.groups[id]?.let { UIBlockGroup(blockId, viewType, it) }
            // Videos are keyed by VideoFile.createVideoId(ownerId, id) in CatalogExtendedData, so
            // item strings must use that same form to match.
            CatalogDataType.DATA_TYPE_VIDEOS -> extended.videos[id]?.let { UIBlockVideo(blockId, viewType, it) }
            // Only sticker packs get the block's data type passed through, with an empty ref,
            // state 0 and no actions.
            CatalogDataType.DATA_TYPE_STICKER_PACKS -> extended.stickerPacks[id]?.let {
                UIBlockStickerPack(blockId, viewType, dataType, "", 0, emptyList(), null, it)
            }
            CatalogDataType.DATA_TYPE_MUSIC_ARTISTS -> extended.artists[id]?.let {
                // Artists stay raw JSON: the name defaults to "" and the photo to null.
                UIBlockMusicArtist(blockId, viewType, id, it.optString("name"), it.optString("photo", null))
            }
            CatalogDataType.DATA_TYPE_USERS -> extended.profiles[id]?.let { UIBlockProfile(blockId, viewType, it) }
            // Albums are keyed as "ownerId_id", the same form UIBlockVideoAlbum uses for its
            // uniqueId.
            CatalogDataType.DATA_TYPE_VIDEO_ALBUMS -> extended.albums[id]?.let { UIBlockVideoAlbum(blockId, viewType, it) }
            CatalogDataType.DATA_TYPE_LINKS -> extended.links[id]?.let { UIBlockLink(blockId, viewType, it) }
            else -> null
        }
}
