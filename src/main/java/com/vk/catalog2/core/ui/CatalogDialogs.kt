/*
 * Shows a filter-picking popup under an anchor view and closes it shortly after a pick, or when
 * the anchor leaves its window. Only one popup is tracked at a time, in a shared companion field,
 * so showing another replaces the stored reference. DismissAction both dismisses the stored popup
 * and clears the field. Dismissal after a pick is posted with the platform short animation time as
 * its delay, in milliseconds.
 */
package com.vk.catalog2.core.ui

import android.view.View
import com.vk.catalog2.core.api.dto.CatalogFilterData
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.dialogs.adapter.ModalAdapter

class CatalogDialogs {

    /**
     * This listener reports the picked filter id and then takes the same delayed dismissal path
     * that showFiltersPopup uses.
     */
    class FilterClickListener(private val listener: (String) -> Unit) : ModalAdapter.OnItemClickListener<CatalogFilterData> {
        override fun onItemClick(v: View, model: CatalogFilterData, position: Int) {
            listener(model.id)
            postDismiss(v)
        }
        
        private fun postDismiss(view: View) {
            view.postDelayed(DismissAction, view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        }
    }

    companion object {
        /**
         * This field is shared by every call and holds only the popup shown last.
         */
        private var popup: ActionsPopup? = null

        /** Dismisses the filter popup shown last. */
        private object DismissAction : Runnable {
            override fun run() {
                popup?.dismiss()
                popup = null
            }
        }

        /** Shows [filters] under [anchor], the selected one checked; a pick goes to [listener]. */
        fun showFiltersPopup(anchor: View, filters: List<CatalogFilterData>, listener: (String) -> Unit): ActionsPopup? {
            // An empty filter list shows nothing and returns null.
            if (filters.isEmpty()) return null
            val adapter = FiltersAdapter { id ->
                listener(id)
                anchor.postDelayed(DismissAction, anchor.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            }.apply { setItems(filters) }
            anchor.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    // The listener removes itself so that it fires once. It then dismisses
                    // whichever popup is stored at that moment.
                    v.removeOnAttachStateChangeListener(this)
                    DismissAction.run()
                }
            })
            // The popup is stored so that DismissAction can reach it later.
            return ActionsPopup.Builder(anchor, true).setAdapter(adapter).buildAndShow(true).also { popup = it }
        }
    }
}
