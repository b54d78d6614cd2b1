package com.vk.fave.entities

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
