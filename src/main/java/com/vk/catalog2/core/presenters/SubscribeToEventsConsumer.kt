/*
 * Routes each command from the catalog bus to one section presenter, checking it against the
 * presenter's current block list and doing nothing when there is no list. Depending on the command
 * type, it scrolls to top, reloads, removes blocks, swaps in a new list, invalidates the view or
 * switches editor mode. The when takes the first matching branch, so a command that fits several
 * listed types follows the earliest one. Several branches cast the presenter to
 * CatalogPaginationListPresenter to reach its view holder or pagination helper.
 */
package com.vk.catalog2.core.presenters

import com.vk.catalog2.core.util.EditorMode
import com.vk.catalog2.core.events.commands.CatalogBusCommand
import com.vk.catalog2.core.events.commands.CatalogCommand
import com.vk.catalog2.core.events.commands.CatalogEditorModeCommand
import com.vk.catalog2.core.events.commands.CatalogInvalidateViewCommand
import com.vk.catalog2.core.events.commands.CatalogRefreshCommand
import com.vk.catalog2.core.events.commands.CatalogReloadCommand
import com.vk.catalog2.core.events.commands.CatalogRemoveBlocksCommand
import com.vk.catalog2.core.events.commands.CatalogReplaceListCommand
import com.vk.catalog2.core.events.commands.CatalogScrollToTopCommand

import io.reactivex.functions.Consumer

internal class SubscribeToEventsConsumer(private val presenter: CatalogSectionPresenter) : Consumer<CatalogBusCommand> {
    @Suppress("ReplaceSingleLineLet")
    override fun accept(command: CatalogBusCommand) {
        when (command) {
            is CatalogScrollToTopCommand -> {
                presenter.blockList()?.let {
                    // Scrolls when the list itself carries the tag or when any of its direct
                    // blocks does.
                    val toTop = it.tags().contains(command.tag())
                    val toTopParent = it.blocks().asSequence().let {
                        it.any { command.tag() in it.tags() } };

                    val scrollToTopStrategy = presenter.createScrollStrategy(command)
                    if (toTop || toTopParent) {
                        presenter.scrollToTop(command.animated(), scrollToTopStrategy)
                    }
                }
            }
            is CatalogReloadCommand -> presenter.blockList()?.let {
                // Reload and refresh commands both trigger a full reload if at least one block
                // asks for it.
                if (it.blocks().asSequence().any { block -> command.shouldRefresh(block) }) {
                    presenter.reload()
                }
            }
            is CatalogRefreshCommand -> presenter.blockList()?.let {
                if (it.blocks().asSequence().any { block -> command.shouldRefresh(block) }) {
                    presenter.reload()
                }
            }
            is CatalogRemoveBlocksCommand -> presenter.blockList()?.let {
                if (it.blocks().asSequence().any { block -> command.shouldRemoveBlock(block) }) {
                    // Unlike the CatalogCommand branch below, this edits the current list in place
                    // and then asks the presenter to redraw it.
                    it.blocks().removeAll { block -> command.shouldRemoveBlock(block) }
                    presenter.refreshList(it)
                }
            }
            is CatalogCommand -> presenter.blockList()?.let {
                // Removal runs on a copy that always becomes the new list, even when no block was
                // removed.
                val newList = it.copy()
                newList.blocks().removeAll {
                    command.shouldRemoveBlock(it)
                }
                presenter.setBlockList(newList)
            }
            is CatalogReplaceListCommand -> presenter.blockList()?.let {
                if (command.filter().invoke(it)) {
                    // map works on a copy together with the pagination helper, and its result
                    // replaces the list.
                    presenter.setBlockList(command.map().invoke(it.copy(), (presenter as CatalogPaginationListPresenter).paginationHelper()))
                }
            }
            is CatalogInvalidateViewCommand -> {
                presenter.blockList()?.let {
                    if (command.predicate().invoke(it)) {
                        (presenter as CatalogPaginationListPresenter).viewHolder()?.invalidate()
                    }
                }
            }
            is CatalogEditorModeCommand -> {
                @Suppress("CAST_NEVER_SUCCEEDS")
                val viewHolder = (presenter as CatalogPaginationListPresenter).viewHolder()
                val sectionId = presenter.blockList()?.sectionBlock()?.blockId()
                // Editor mode needs both a view holder and a section block; without either, the
                // command is dropped.
                if (viewHolder == null || sectionId == null) return

                when (command.mode()) {
                    EditorMode.HIDDEN -> {
                        // Hiding applies only when this list's own id equals its section block's
                        // id.
                        if (presenter.blockList()?.blockId() == sectionId) {
                            viewHolder.setEditorMode(command.mode())
                        }
                    }
                    EditorMode.EDIT -> viewHolder.setEditorMode(command.mode())
                    EditorMode.VIEW -> {
                        // Changes are read before clearing, since clearing first would leave
                        // nothing to apply.
                        val data = viewHolder.editorChanges()
                        viewHolder.clearEditorChanges()
                        viewHolder.setEditorMode(command.mode())
                        // A discard drops the changes and reloads to show the stored state; done
                        // applies them to the list and saves the edited block's order.
                        if (command.discard) {
                            presenter.reload()
                        } else if (data.isNotEmpty()) {
                            // With no block list, the changes are applied against an empty list.
                            presenter.applyEditorChanges(presenter.blockList()?.blocks() ?: listOf(), data)
                            presenter.editorRepository().saveChanges(command.contentId)
                        }
                    }
                }
            }
        }
    }
}
