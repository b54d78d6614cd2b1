/*
 * Lays out a search bar and an optional filters button in one horizontal row, and lets the screen
 * show, hide, focus and fill it. MilkshakeSearchQueryVh hands search behaviour to its
 * SearchQueryVh and owns only the row and the button. The button exists only when the wrapped
 * holder's paramsListener is non-null at createView time. Calls made before createView find null
 * fields and do nothing.
 */
package com.vk.catalog2.core.holders.headers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.view.search.ModernSearchView

/** The search bar of a catalog screen that hides and shows with its state. */
interface CatalogSearchQueryViewHolder : CatalogViewHolder {
    fun getSearchView(): ModernSearchView?

    fun setQuery(query: String)

    fun show()

    fun hide()

    fun focus()

    /** The filters button shows while [searching]; it is highlighted when filters are picked. */
    fun updateParamsButton(searching: Boolean, hasParams: Boolean)
}

/**
 * The search bar of [searchVh] with a filters button beside it, when [searchVh] has a params listener.
 */
class MilkshakeSearchQueryVh(private val searchVh: SearchQueryVh) : CatalogSearchQueryViewHolder {

    private var root: View? = null
    private var paramsButton: ImageButton? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        // Zero width with weight 1 lets the search bar take all the space that the button leaves.
        layout.addView(searchVh.createView(inflater, layout, savedInstanceState), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        searchVh.paramsListener?.let { listener ->
            paramsButton = ImageButton(inflater.context).apply {
                id = CatalogIds.search_params_button
                setImageResource(android.R.drawable.ic_menu_sort_by_size)
                // Stays hidden until updateParamsButton is called with searching set to true.
                visibility = View.GONE
                setOnClickListener(MilkshakeClickListener(listener))
                layout.addView(this)
            }
        }
        root = layout
        return layout
    }

    override fun bind(block: UIBlock) = searchVh.bind(block)

    override fun getSearchView(): ModernSearchView? = searchVh.getSearchView()

    override fun setQuery(query: String) = searchVh.setQuery(query)

    override fun show() {
        root?.visibility = View.VISIBLE
    }

    override fun hide() {
        root?.visibility = View.GONE
    }

    override fun focus() {
        getSearchView()?.setFocused()
    }

    override fun updateParamsButton(searching: Boolean, hasParams: Boolean) {
        paramsButton?.visibility = if (searching) View.VISIBLE else View.GONE
        // Sets the activated state even while the button is hidden, so the button is already right
        // when it is shown.
        paramsButton?.isActivated = hasParams
    }

    /**
     * Release goes only to the wrapped holder.
     */
    override fun release() = searchVh.release()
}
