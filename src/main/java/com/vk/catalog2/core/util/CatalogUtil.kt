package com.vk.catalog2.core.util

import android.content.Context
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.blocks.UIBlock

/**
 * The phases of editing a list: shown as is, being edited, edits applied and kept.
 */
enum class EditorMode { VIEW, EDIT, HIDDEN }

/**
 * Told of taps on catalog items and toolbars; the host fragment implements it.
 */
interface CatalogOnClickListener {
    /**
     * The bodies are empty, so implementers override only the callbacks they need.
     */
    fun onItemClick(context: Context, block: UIBlock) {}

    fun onToolbarClick(id: Int, currentBlock: UIBlock) {}

    /** Shows section [sectionId] of [configuration] whole ("show all"). */
    fun onShowAll(context: Context, configuration: CatalogConfiguration, sectionId: String, title: String) {}
}

/** Told when a list's editing starts or ends. */
interface DraggableChangeStateListener {
    fun onChangeState(enabled: Boolean)
}
