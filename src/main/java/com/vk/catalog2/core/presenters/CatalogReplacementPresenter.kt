/*
 * Fetches replacement blocks or a replacement section and turns each response into a
 * CatalogReplaceListCommand posted on the commands bus. The request methods subscribe to the API
 * call with a progress indicator and pass results to the handle methods. Each command's filter
 * picks the lists it applies to, and its map builds the new list and moves the pagination cursor.
 */
package com.vk.catalog2.core.presenters

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.CatalogResponseTransformer
import com.vk.catalog2.core.api.CatalogReplaceBlocks
import com.vk.catalog2.core.api.CatalogReplaceSections
import com.vk.catalog2.core.api.dto.CatalogExtendedData
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.api.dto.replacement.CatalogReplacementResponse
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.commands.CatalogReplaceListCommand
import com.vk.core.extensions.withProgress

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CatalogReplacementPresenter(private val parser: CatalogParser, private val commandsBus: CatalogCommandsBus, private val responseTransformer: CatalogResponseTransformer) {
    private fun handleBlocksReplacement(replacementResponse: CatalogReplacementResponse) {
        val actualReplacements = mutableMapOf<String, MutableList<UIBlock>>()
        for (replacement in replacementResponse.replacements()) {
            // Blocks for the same target id from several replacements are joined in response
            // order, and each new block may expand into several UIBlocks through flatMap.
            actualReplacements.getOrPut(replacement.targetBlockId()) { mutableListOf() }.addAll(replacement.newBlocks().flatMap { responseTransformer.transformBlock(it, replacementResponse.extendedData()) })
        }

        // The filter skips lists with no target block; map edits the list it is given in place and
        // returns it.
        val event = CatalogReplaceListCommand(
                filter = { list -> list.hasReplacedBlock(actualReplacements) },
                map = { list, paginationHelper ->
                    list.replaceBlocks(actualReplacements)
                            .apply {
                                // The response cursor is stored both on the list and on the
                                // pagination helper, if there is one, so the next page loads after
                                // the replaced content.
                                setNextFrom(replacementResponse.nextFrom())
                                paginationHelper?.setNextFrom(replacementResponse.nextFrom())
                            }
                }
        )
        commandsBus.post(event)
    }

    private fun UIBlockList.hasReplacedBlock(replacementMap: Map<String, *>): Boolean {
        return blocks().any { replacementMap.containsKey(it.blockId()) }
    }

    private fun UIBlockList.replaceBlocks(replacementMap: Map<String, List<UIBlock>>): UIBlockList {
        val result = ArrayList<UIBlock>(blocks().size)
        val replacedIds = HashSet<String>(replacementMap.size)
        var i = 0
        while (i < blocks().size) {
            val replacementId = blocks()[i].blockId()
            if (!replacementMap.containsKey(replacementId)) {
                result.add(blocks()[i])
                i++
            } else {
                // a run of blocks with the same id is replaced only once
                while (i < blocks().size && blocks()[i].blockId() == replacementId) { ++i }
                // Example: ids [a, a, b, a] with map {a: [x]} give [x, b]; the first a-run adds x,
                // and the later a-run is skipped and adds nothing.
                if (replacedIds.contains(replacementId)) continue
                replacementMap[replacementId].orEmpty().let { result.addAll(it) }
                replacedIds += replacementId
            }
        }
        // The receiver's blocks are swapped for the rebuilt list, and the same instance is
        // returned.
        this.setBlocks(result)
        return this
    }

    /**
     * Requests replacements for a single block id; a failed request posts no command.
     */
    fun requestBlocksReplacement(context: Context?, id: String): Disposable {
        return CatalogReplaceBlocks(parser, listOf(id))
                .toObservable()
                .withProgress(context)
                .subscribe(Consumer(this::handleBlocksReplacement), Consumer<Throwable> { })
    }

    /**
     * The section is replaced only when the response carries both the section and its extended
     * data; otherwise nothing is posted.
     */
    fun requestSectionReplacement(context: Context, blockId: String, sectionId: String): Disposable {
        return CatalogReplaceSections(parser, sectionId)
                .toObservable()
                .withProgress(context)
                .subscribe(Consumer { response ->
                    response.item()?.let { section ->
                        response.extended()?.let { extendedData ->
                            handleSectionReplacement(blockId, section, extendedData)
                        }
                    }
                }, Consumer<Throwable> { })
    }

    @VisibleForTesting
    fun handleSectionReplacement(blockId: String, newSection: CatalogSection, newExtendedData: CatalogExtendedData) {
        // Matches the list whose own id is blockId, ignores its old content and returns the newly
        // transformed section, after moving the pagination cursor to the section's next-from
        // token.
        val event = CatalogReplaceListCommand(
                filter = { list -> list.blockId() == blockId },
                map = { list, paginationHelper ->
                    paginationHelper?.setNextFrom(newSection.nextFromToken())
                    responseTransformer.transformSection(newSection, newExtendedData)
                }
        )
        commandsBus.post(event)
    }
}
