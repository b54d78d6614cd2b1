package com.vk.catalog2.core.events.commands

import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.util.EditorMode
import com.vk.lists.PaginationHelper

/**
 * A command that the catalog's bus hands to every list presenter of the screen.
 */
abstract class CatalogBusCommand

/** Scrolls to the top the lists that hold a block tagged [tag]. */
class CatalogScrollToTopCommand(private val tag: String, private val animated: Boolean = true) : CatalogBusCommand() {
    fun tag() = tag
    fun animated() = animated
}

/** Reloads the lists that hold a block it accepts. */
open class CatalogReloadCommand(private val shouldRefresh: (UIBlock) -> Boolean) : CatalogBusCommand() {
    fun shouldRefresh(block: UIBlock) = shouldRefresh.invoke(block)
}

/** Like [CatalogReloadCommand], for data changed elsewhere. */
open class CatalogRefreshCommand(private val shouldRefresh: (UIBlock) -> Boolean) : CatalogBusCommand() {
    fun shouldRefresh(block: UIBlock) = shouldRefresh.invoke(block)
}

/** Drops from a copy of each list the blocks it accepts. */
open class CatalogCommand(private val shouldRemove: (UIBlock) -> Boolean) : CatalogBusCommand() {
    fun shouldRemoveBlock(block: UIBlock) = shouldRemove(block)
}

/** Drops the blocks it accepts from the lists in place. */
class CatalogRemoveBlocksCommand(shouldRemove: (UIBlock) -> Boolean) : CatalogCommand(shouldRemove)

/** Replaces each list that [filter] accepts by what [map] makes of a copy of it. */
open class CatalogReplaceListCommand(
    private val filter: (UIBlockList) -> Boolean,
    private val map: (UIBlockList, PaginationHelper?) -> UIBlockList
) : CatalogBusCommand() {
    fun filter() = filter
    fun map() = map
}

/** Redraws the lists that [predicate] accepts. */
class CatalogInvalidateViewCommand(private val predicate: (UIBlockList) -> Boolean) : CatalogBusCommand() {
    fun predicate() = predicate
}

/** Starts the editing of list [contentId] (EDIT), or ends it (VIEW), saving it unless [discard]. */
class CatalogEditorModeCommand(private val mode: EditorMode, val contentId: String, val discard: Boolean = false) : CatalogBusCommand() {
    fun mode() = mode
}

/** Refreshes the lists showing the item of [itemId]. */
class ItemIdCommand(itemId: String) : CatalogRefreshCommand({ it.uniqueId == itemId })

/** Reloads the lists that hold section or block [sectionId]. */
class SectionCommand(sectionId: String) : CatalogReloadCommand({ it.blockId == sectionId || sectionId in it.tags() })

/** Rewrites the lists that [filter] accepts with [update]. */
class UpdateBlocksCommand(
    filter: (UIBlockList) -> Boolean,
    update: (UIBlockList, PaginationHelper) -> UIBlockList
) : CatalogReplaceListCommand(filter, { list, helper -> if (helper != null) update(list, helper) else list })
