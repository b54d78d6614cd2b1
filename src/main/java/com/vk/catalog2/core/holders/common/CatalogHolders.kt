package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.util.EditorMode
import com.vk.core.ui.TabletUiHelper

/** The root holder of a catalog screen, that its catalog presenter fills. */
interface CatalogVh : CatalogViewHolder, CatalogStatesViewHolder

interface CatalogScrollableViewHolder {
    fun scrollToTop()
}

interface OnConfigurationChangeListener {
    fun onConfigurationChanged()
}

/** Chooses the blocks that a scroll-to-top command scrolls to. */
interface CatalogScrollToTopStrategy {
    fun matchesCommand(block: UIBlock): Boolean
}

/** A list of blocks that its section presenter fills and pages. */
interface CatalogListViewHolder : CatalogScrollableViewHolder {
    fun setBlockList(list: UIBlockList)

    fun invalidate()

    fun scrollToTop(animated: Boolean, strategy: CatalogScrollToTopStrategy?)

    fun setEditorMode(mode: EditorMode)

    /** The moves made while editing: each block id with its new position. */
    fun editorChanges(): List<Pair<String, Int>>

    fun clearEditorChanges()

    /** Keeps the list's content to a readable width on wide screens. */
    fun tabletUiHelper(): TabletUiHelper?
}

/**
 * The error state of a screen, with a retry button that runs [retry].
 */
open class ErrorStateVh(private val statesVh: CatalogStatesViewHolder?, private val retry: () -> Unit) : CatalogViewHolder {

    /**
     * Null until createView runs, so setError before then shows nothing.
     */
    private var message: TextView? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResources.catalog_error, container, false)
        message = view.findViewById(CatalogIds.error_text)
        // Retrying is left to the caller. This holder only shows the message.
        view.findViewById<View>(CatalogIds.error_retry).setOnClickListener { retry() }
        return view
    }

    override fun bind(block: UIBlock) {}

    fun setError(e: Throwable) {
        // A null message leaves the text empty.
        message?.text = e.message
    }
}

/** The loading state of a screen. */
class ProgressVh : CatalogViewHolder {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutResources.catalog_progress, container, false)

    override fun bind(block: UIBlock) {}
}
