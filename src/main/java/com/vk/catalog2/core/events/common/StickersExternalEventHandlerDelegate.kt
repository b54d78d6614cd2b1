/*
 * Turns events from the global sticker event bus into catalog commands posted on the catalog bus.
 * After subscribe(), events are debounced, moved to the main thread and mapped: pack views and
 * purchases become block-update commands whose updaters rebuild copied lists, while gifts, free
 * packs and other sticker events become section or item commands. The updaters share
 * updateStickerPack, which replaces matching packs in place, and hasStickerPack, which searches
 * nested lists. dispose() ends the subscription held in disposables.
 */
package com.vk.catalog2.core.events.common

import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockHeader
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.blocks.stickers.UIBlockStickerPack
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.commands.CatalogBusCommand
import com.vk.catalog2.core.events.commands.ItemIdCommand
import com.vk.catalog2.core.events.commands.SectionCommand
import com.vk.catalog2.core.events.commands.UpdateBlocksCommand
import com.vk.core.extensions.addTo
import com.vk.dto.stickers.StickerStockItem
import com.vk.lists.PaginationHelper
import com.vk.stickers.bus.StickerEvent
import com.vk.stickers.bus.StickerHeaderUpdateEvent
import com.vk.stickers.bus.StickerPackPurchasedEvent
import com.vk.stickers.bus.StickerPackViewedEvent
import com.vk.stickers.bus.StickersEventBus
import com.vk.stickers.bus.StickersGiftEvent
import com.vk.stickers.bus.StickersGotForFreeEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class StickersExternalEventHandlerDelegate(bus: CatalogCommandsBus) : CatalogExternalEventsAdapter(bus) {
    private val disposables = CompositeDisposable()
    /**
     * Filter handed to every UpdateBlocksCommand: only list blocks reach the updaters, which cast
     * them to UIBlockList.
     */
    private val shouldUpdate: (UIBlock) -> Boolean = { it is UIBlockList }

    /**
     * Returns a copy of the list and changes no block; neither uniqueId nor the pagination helper
     * is read.
     */
    private fun createStickerHeaderUpdater(uniqueId: String): (UIBlockList, PaginationHelper) -> UIBlockList = { list, _ ->
        list.copy() as UIBlockList
    }

    /**
     * Replaces, by index, every direct child whose uniqueId equals s with a new UIBlockStickerPack
     * that keeps the same fields and maps the pack through functions; nested lists are not entered
     * here.
     */
    private fun updateStickerPack(list: UIBlockList, s: String, functions: (StickerStockItem) -> StickerStockItem) {
        for (i in list.blocks.indices) {
            val get = list.blocks[i]
            if (get is UIBlockStickerPack && get.uniqueId == s) {
                list.blocks[i] = UIBlockStickerPack(get.blockId, get.viewType, get.dataType, get.ref, get.state, get.actions, get.trackCode, functions(get.pack))
            }
        }
    }

    /**
     * Depth-first search: true if any block in list has uniqueId s, otherwise recurses into each
     * nested UIBlockList and returns at the first hit.
     */
    private fun hasStickerPack(s: String, list: ArrayList<UIBlock>): Boolean {
        val top = list.filter { it.uniqueId == s }
        if (top.isNotEmpty()) return true
        val sub = list.filterIsInstance(UIBlockList::class.java)
        sub.forEach { if (hasStickerPack(s, it.blocks)) return true }
        return false
    }

    /**
     * Copies the list, then rebuilds matching packs at the top level and one level of nested
     * lists; deeper levels keep their blocks. The filter makes the cast to List<UIBlockList> hold.
     */
    private fun createStickerPurchaseUpdater(uniqueId: String) = { block: UIBlock, helper: PaginationHelper ->
        val list = block.copy() as UIBlockList
        updateStickerPack(list, uniqueId) { it }
        val nestedList = list.blocks.filter { it is UIBlockList }.toList() as List<UIBlockList>
        nestedList.forEach { updateStickerPack(it, uniqueId) { item -> item } }
        list
    }

    /**
     * debounce keeps only the last event of a burst: an event is emitted once 300 ms pass with no
     * newer one, so three events 100 ms apart yield only the third.
     */
    private fun subscribeToStickerEvents() = StickersEventBus.events().debounce(300, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // when takes the first matching branch, so an event that is also a StickerEvent but
            // listed below that branch yields an ItemIdCommand keyed by the pack id.
            val command: CatalogBusCommand = when (it) {
                is StickerPackViewedEvent -> UpdateBlocksCommand(shouldUpdate, createStickerViewUpdater(it.uniqueId))
                is StickerPackPurchasedEvent -> UpdateBlocksCommand(shouldUpdate, createStickerPurchaseUpdater(it.uniqueId))
                is StickersGotForFreeEvent -> SectionCommand("stickers_packs_get_for_free")
                is StickerEvent -> ItemIdCommand(it.pack.id.toString())
                is StickerHeaderUpdateEvent -> UpdateBlocksCommand(shouldUpdate, createStickerHeaderUpdater(it.uniqueId))
                is StickersGiftEvent -> SectionCommand("stickers_packs_gift")
            }
            // Runs on the main thread because of observeOn, so the bus receives commands there.
            bus.post(command)
        }

    /**
     * The loop ends one index early so blocks[i + 1] always exists; an empty or one-block list
     * skips it. The pack may sit at any depth of the following list, and afterwards matching packs
     * are rebuilt at the top level and one level down.
     */
    private fun createStickerViewUpdater(uniqueId: String) = { block: UIBlock, helper: PaginationHelper ->
        val list = block.copy() as UIBlockList
        // A header followed by a list holding the pack gets its badge counter decreased
        for (i in 0 until list.blocks.size - 1) if (list.blocks[i] is UIBlockHeader) {
            if (list.blocks[i + 1] is UIBlockList && hasStickerPack(uniqueId, (list.blocks[i + 1] as UIBlockList).blocks)) {
                val label = (list.blocks[i] as UIBlockHeader).badge?.catalogBadge
                label?.run {
                    if (label.text.isNotEmpty()) {
                        // "3" becomes "2"; "1" becomes "0", which fails the > 0 check and becomes
                        // an empty string. An empty text is skipped by the check above.
                        val count = "${label.text.toInt() - 1}"
                        (list.blocks[i] as UIBlockHeader).badge?.catalogBadge = copy(text = count.takeIf { it.toInt() > 0 }.orEmpty())
                    }
                }
            }
        }
        updateStickerPack(list, uniqueId) { it }
        val nestedList = list.blocks.filter { it is UIBlockList }.toList() as List<UIBlockList>
        nestedList.forEach { updateStickerPack(it, uniqueId) { item -> item } }
        list
    }

    /**
     * After dispose(), a CompositeDisposable disposes anything added at once, so a later
     * subscribe() receives nothing.
     */
    override fun subscribe() { subscribeToStickerEvents().addTo(disposables) }

    /** Stops the sticker subscription, once the screen that posts on [bus] is gone. */
    fun dispose() = disposables.dispose()
}
