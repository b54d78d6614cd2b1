package com.vk.fave.entities

import android.util.SparseArray
import com.vk.dto.newsfeed.Owner
import org.json.JSONObject

/**
 * The bookmarked pages of one request.
 */
class FaveResponseEntries(val pages: List<FavePage>)

/**
 * A page found by a search of bookmarks, with the range of the query in the owner's name.
 */
class FaveSearchEntry(val page: FavePage, val match: Pair<Int, Int>?, val tag: FaveTag?)

/**
 * Where a bookmarks request comes from, for the server's statistics.
 */
class FaveMetaInfo(
    val trackCode: String?,
    val source: String,
    val referrer: String?,
    val refSource: String?,
    val position: Int,
    val parent: String?
)

/**
 * Arguments of a bookmarks screen: the kind of page it lists ("users", "groups", or "" for all).
 */
class FavePageArgs(val key: String)

/**
 * Where a bookmarks screen was opened from.
 */
enum class FaveSource { MENU, TAG }

/**
 * A bookmarked thing of [type] ("post", "link", ...), its object in [json], with the owners of its page.
 */
class FaveItem(val type: String, val json: JSONObject, val owners: SparseArray<Owner>)

/**
 * A page of bookmarked things and how many there are in all.
 */
class FaveItemsList(private val items: List<FaveItem>, private val count: Int) {
    /**
     * Only this request's page of bookmarks.
     */
    fun getItems() = items

    /**
     * The server's total, which can exceed getItems().size.
     */
    fun getCount() = count
}

/**
 * The bookmarks of one request, with the users and communities they came with.
 */
class FaveItemsResponse(private val itemsList: FaveItemsList, private val extra: SparseArray<Owner>) {
    fun getItemsList() = itemsList

    /**
     * Keyed by owner uid, with users and communities together.
     */
    fun getExtra() = extra
}

/**
 * The row shown where bookmarks are missing: its texts and how far down it sits.
 */
class FaveEmptyItem(val title: String, val description: String, val offset: Int, val hasTag: Boolean)

/**
 * The row that opens the entries section of the bookmarks.
 */
class FaveEntries
