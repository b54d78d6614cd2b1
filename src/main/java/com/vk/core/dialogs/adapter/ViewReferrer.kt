package com.vk.core.dialogs.adapter

import android.util.SparseArray
import android.view.View

/**
 * Keeps the views of one list row by id, so binding needs no repeated findViewById.
 */
class ViewReferrer {
    private val views = SparseArray<View>()

    fun add(view: View) {
        // Keyed by view id, so a second view with the same id replaces the first.
        views.put(view.id, view)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T = views.get(id) as T
}
