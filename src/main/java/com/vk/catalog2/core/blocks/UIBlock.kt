package com.vk.catalog2.core.blocks

import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogFilterData
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group

/**
 * One block of a catalog screen: a section, a list of items or a single item, with how it is laid
 * out ([viewType]) and what it holds ([dataType]).
 */
abstract class UIBlock(
    val blockId: String,
    val viewType: CatalogViewType,
    val dataType: CatalogDataType,
    val ref: String,
    val state: Int,
    val actions: List<UIBlockAction>,
    val trackCode: String?
) {
    /** The id of what the block shows: an item's own id, else the block's. */
    open val uniqueId: String get() = blockId

    /** The item's id as its block's `items` list names it on the server. */
    open val itemId: String get() = uniqueId

    fun blockId(): String = blockId

    /**
     * Commands such as SectionCommand match by tag. A subclass may add tags so that the block
     * answers to more than its own id.
     */
    open fun tags(): List<String> = listOf(blockId)

    /**
     * Each subclass returns a new block of its own type. UIBlockList copies only its list,
     * UIBlockCatalog copies its sections, and the item blocks share their items.
     */
    abstract fun copy(): UIBlock
}

/**
 * A button of a block: open a link, edit the list, choose a filter or go to its owner.
 */
open class UIBlockAction(val type: String, val title: String?, val url: String?)

class UIBlockActionEditMode(val contentId: String) : UIBlockAction("edit", null, null)

class UIBlockActionShowFilters(filters: List<CatalogFilterData>) : UIBlockAction("show_filters", null, null) {
    var filters = filters
        private set

    /** Marks the first filter whose id is among [ids] as the selected one. */
    fun select(ids: List<String>) {
        // When no filter's id is in ids, including an empty ids, the filters are left as they are.
        val picked = filters.firstOrNull { it.id in ids } ?: return
        // The whole data-class value is compared, so equal duplicate entries would all be marked.
        // The old list is replaced, not changed.
        filters = filters.map { it.copy(isSelected = it == picked) }
    }
}

class UIBlockActionGoToOwner(val ownerId: Int, title: String?, val photoUrl: String?) : UIBlockAction("open_owner", title, null)

/**
 * A list of blocks: a section of the catalog or a nested list within it, paged by [nextFrom].
 */
class UIBlockList(
    blockId: String,
    viewType: CatalogViewType,
    dataType: CatalogDataType,
    ref: String,
    state: Int,
    val blocks: ArrayList<UIBlock>,
    val isSection: Boolean,
    val title: String,
    actions: List<UIBlockAction>,
    private var nextFrom: String?,
    val editModeAction: UIBlockActionEditMode?,
    val showFiltersAction: UIBlockActionShowFilters?,
    val goToOwnerAction: UIBlockActionGoToOwner?
) : UIBlock(blockId, viewType, dataType, ref, state, actions, null) {

    /** The id the server knows the list's content by. */
    val contentId: String get() = blockId

    /**
     * This is the live list: changing it changes this block.
     */
    fun blocks(): ArrayList<UIBlock> = blocks

    /**
     * This clears before adding, so newBlocks must not be this block's own list, or the list ends
     * up empty.
     */
    fun setBlocks(newBlocks: List<UIBlock>) {
        blocks.clear()
        blocks.addAll(newBlocks)
    }

    fun nextFrom(): String? = nextFrom

    fun setNextFrom(from: String?) {
        nextFrom = from
    }

    /** This list if it is a section, else null. */
    fun sectionBlock(): UIBlockList? = takeIf { isSection }

    /**
     * The copy gets a new ArrayList holding the same block objects. setBlocks on the copy leaves
     * this list alone, and the actions are shared.
     */
    override fun copy(): UIBlockList = UIBlockList(
        blockId, viewType, dataType, ref, state, ArrayList(blocks), isSection, title, actions, nextFrom,
        editModeAction, showFiltersAction, goToOwnerAction
    )
}

/**
 * A whole catalog: its sections, the one shown first being [defaultSectionId].
 */
class UIBlockCatalog(
    blockId: String,
    val sections: List<UIBlockList>,
    val defaultSectionId: String?
) : UIBlock(blockId, CatalogViewType.LIST, CatalogDataType.DATA_TYPE_SECTION, "", 0, emptyList(), null) {

    fun children(): List<UIBlock> = sections

    /**
     * Sections are copied one by one, so their block lists do not change with this catalog's.
     */
    override fun copy() = UIBlockCatalog(blockId, sections.map { it.copy() }, defaultSectionId)
}

/**
 * A catalog badge: a counter or a label beside a header.
 */
data class CatalogBadge(val text: String, val type: String)

/**
 * catalogBadge can change. UIBlockHeader.copy wraps the value in a new holder, so setting it on a
 * copy leaves the original alone.
 */
class UIBlockBadge(var catalogBadge: CatalogBadge?)

/**
 * The title row above a list, with an optional badge and "show all" button.
 */
class UIBlockHeader(
    blockId: String,
    viewType: CatalogViewType,
    dataType: CatalogDataType,
    val title: String,
    val badge: UIBlockBadge?,
    val showAllSectionId: String?
) : UIBlock(blockId, viewType, dataType, "", 0, emptyList(), null) {

    override fun copy() = UIBlockHeader(blockId, viewType, dataType, title, badge?.let { UIBlockBadge(it.catalogBadge) }, showAllSectionId)
}

/**
 * A community row.
 */
class UIBlockGroup(blockId: String, viewType: CatalogViewType, val group: Group) :
    UIBlock(blockId, viewType, CatalogDataType.DATA_TYPE_GROUPS, "", 0, emptyList(), null) {

    /**
     * A community's id is negated. For example, group 42 gives uniqueId "-42", while itemId stays
     * "42".
     */
    override val uniqueId: String get() = (-group.id).toString()

    override val itemId: String get() = group.id.toString()

    override fun copy() = UIBlockGroup(blockId, viewType, group)
}

/**
 * A video row.
 */
class UIBlockVideo(blockId: String, viewType: CatalogViewType, val video: VideoFile) :
    UIBlock(blockId, viewType, CatalogDataType.DATA_TYPE_VIDEOS, "", 0, emptyList(), null) {

    /**
     * Built from both the owner and the video id.
     */
    override val uniqueId: String get() = VideoFile.createVideoId(video.ownerId, video.id)

    override fun copy() = UIBlockVideo(blockId, viewType, video)
}

/**
 * A music artist: name and cover, shown as the artist page's header.
 */
class UIBlockMusicArtist(blockId: String, viewType: CatalogViewType, val artistId: String, val name: String, val photoUrl: String?) :
    UIBlock(blockId, viewType, CatalogDataType.DATA_TYPE_MUSIC_ARTISTS, "", 0, emptyList(), null) {

    override val uniqueId: String get() = artistId

    override fun copy() = UIBlockMusicArtist(blockId, viewType, artistId, name, photoUrl)
}

/**
 * A link tile (shopping).
 */
class UIBlockLink(blockId: String, viewType: CatalogViewType, val link: com.vk.dto.tags.TagLink) :
    UIBlock(blockId, viewType, CatalogDataType.DATA_TYPE_LINKS, "", 0, emptyList(), null) {

    override val uniqueId: String get() = link.id

    override fun copy() = UIBlockLink(blockId, viewType, link)
}

/** This catalog with [sectionId] shown first, when it has that section. */
fun UIBlockCatalog.withDefaultSection(sectionId: String) =
    if (sections.any { it.blockId == sectionId }) UIBlockCatalog(blockId, sections, sectionId) else this

/**
 * A person's row (friends).
 */
class UIBlockProfile(blockId: String, viewType: CatalogViewType, val profile: com.vk.dto.user.UserProfile) :
    UIBlock(blockId, viewType, CatalogDataType.DATA_TYPE_USERS, "", 0, emptyList(), null) {

    override val uniqueId: String get() = profile.uid.toString()

    override fun copy() = UIBlockProfile(blockId, viewType, profile)
}

/**
 * A video album row.
 */
class UIBlockVideoAlbum(blockId: String, viewType: CatalogViewType, val album: com.vk.dto.video.VideoAlbum) :
    UIBlock(blockId, viewType, CatalogDataType.DATA_TYPE_VIDEO_ALBUMS, "", 0, emptyList(), null) {

    /**
     * For example, owner 5 and album 7 give "5_7".
     */
    override val uniqueId: String get() = "${album.ownerId()}_${album.id}"

    override fun copy() = UIBlockVideoAlbum(blockId, viewType, album)
}
