package com.vk.stories.util

/**
 * Steps through [items] in a circle; [onSelected] gets the current item and its entry of [data].
 */
class CycleDataSwitcher<T, D>(private var items: Array<T>, private var data: Array<D>?, private val onSelected: (T, D?) -> Unit) {

    private var index = 0

    fun getCurrent(): T? = items.getOrNull(index)

    /**
     * Goes back to the first item without calling onSelected.
     */
    fun setItems(items: Array<T>, data: Array<D>?) {
        this.items = items
        this.data = data
        index = 0
    }

    /** Selects [item] when it is one of the items. */
    fun setCurrent(item: T?) {
        val position = items.indexOf(item ?: return)
        if (position >= 0) select(position)
    }

    fun next() {
        // Wraps around: with 3 items, index 2 steps to 0.
        if (items.isNotEmpty()) select((index + 1) % items.size)
    }

    private fun select(position: Int) {
        index = position
        // When data is given it is read at the same index, so it must be at least as long as
        // items.
        onSelected(items[position], data?.get(position))
    }
}
