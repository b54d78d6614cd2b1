package com.vk.catalog2.core.ui.view

import android.content.Context
import android.view.View
import android.widget.GridLayout

/**
 * A grid of cells, [columnCount] a row, each cell's view given by its [CellHolder].
 */
class DynamicGridLayout(context: Context) : GridLayout(context) {

    /** One cell of the grid. */
    interface CellHolder {
        fun getView(): View
    }

    fun setCells(cells: List<CellHolder>) {
        // New cells replace all earlier ones.
        removeAllViews()
        cells.forEach { cell ->
            addView(cell.getView(), LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)).apply { width = 0 })
        }
    }
}
