/*
 * Switches a catalog screen between its content, search, progress and error holders, keeping one
 * child view visible at a time. createView inflates a FrameLayout, stacks the view of every
 * non-null holder in it and records each view in views. setState stores the state, hands an error
 * to the error holder, reapplies visibility and then notifies the listener. A state set before
 * createView is only stored and reported, and show applies it once the views exist. Any missing
 * optional holder falls back to contentVh.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.ErrorStateVh

/** What a catalog screen shows: its content, search results, progress or an error. */
sealed class SwitchCatalogState

object SwitchCatalogVhState : SwitchCatalogState()

object SwitchCatalogLoadingState : SwitchCatalogState()

object SwitchCatalogSearchState : SwitchCatalogState()

data class SwitchCatalogErrorState(val error: Throwable) : SwitchCatalogState()

/**
 * Shows one of its holders at a time, by state: [contentVh], [searchVh], [progressVh] or [errorVh].
 */
class SwitchCatalogVh @JvmOverloads constructor(
    private val contentVh: CatalogViewHolder,
    private val searchVh: CatalogViewHolder? = null,
    private val errorVh: CatalogViewHolder? = null,
    private val progressVh: CatalogViewHolder? = null,
    private val listener: StateListener? = null,
    private val layoutId: Int = LayoutResources.catalog_frame_layout
) : CatalogStatesViewHolder {

    /** Told each time the state changes. */
    interface StateListener {
        fun onStateChanged(state: SwitchCatalogState)
    }

    /**
     * Starts as loading, so the first createView shows progressVh, or contentVh when there is
     * none.
     */
    private var state: SwitchCatalogState = SwitchCatalogLoadingState
    private val views = HashMap<CatalogViewHolder, View>()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout must be a FrameLayout or the cast throws; there the child views stack on top
        // of each other.
        val root = inflater.inflate(layoutId, container, false) as FrameLayout
        listOfNotNull(contentVh, searchVh, errorVh, progressVh).forEach { vh ->
            views[vh] = vh.createView(inflater, root, savedInstanceState).also { root.addView(it) }
        }
        show()
        return root
    }

    override fun bind(block: UIBlock) = contentVh.bind(block)

    override fun getState(): SwitchCatalogState = state

    override fun setState(state: SwitchCatalogState) {
        // The error, if any, reaches only an errorVh that is an ErrorStateVh, and it does so
        // before visibility changes; any other errorVh is shown unchanged.
        this.state = state
        (state as? SwitchCatalogErrorState)?.let { (errorVh as? ErrorStateVh)?.setError(it.error) }
        show()
        listener?.onStateChanged(state)
    }

    override fun showError(e: Throwable) = setState(SwitchCatalogErrorState(e))

    private fun show() {
        val shown = when (state) {
            SwitchCatalogVhState -> contentVh
            SwitchCatalogLoadingState -> progressVh ?: contentVh
            SwitchCatalogSearchState -> searchVh ?: contentVh
            is SwitchCatalogErrorState -> errorVh ?: contentVh
        }
        // Holders are compared by identity; e.g. with no searchVh, the search state makes
        // contentVh visible and hides every other view.
        views.forEach { (vh, view) -> view.visibility = if (vh === shown) View.VISIBLE else View.GONE }
    }

    override fun release() {
        listOfNotNull(contentVh, searchVh, errorVh, progressVh).forEach { it.release() }
    }
}
