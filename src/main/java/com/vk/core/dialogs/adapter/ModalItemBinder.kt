package com.vk.core.dialogs.adapter

import android.view.View

/**
 * Binds one item type to the rows of a [ModalAdapter].
 */
abstract class ModalItemBinder<Item> {
    /**
     * Called once for each created row; bind can find only the views added here.
     */
    abstract fun createViewReferrer(view: View): ViewReferrer

    abstract fun bind(holder: ViewReferrer, item: Item, position: Int)
}
