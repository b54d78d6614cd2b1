/*
 * Shows the identity cards that IdentityHelper returns for one context and query, plus an
 * add-button row, in a RecyclerView. The item list is built once, when the adapter is constructed.
 * Each item's viewType is a layout resource that onCreateViewHolder inflates directly, so the list
 * decides which holder each row gets. Both holders report taps through onItemClick: card rows pass
 * their card's id, and the button row passes null.
 */
package com.vk.identity.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.DrawableUtils
import com.vk.extensions.setOnClick
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterItemCard
import com.vkontakte.android.R

class IdentityAdapter(
    private val identityContext: IdentityContext,
    private val query: String,
    private val selectedId: Int,
    private val onItemClick: (query: String, cardId: Int?, ctx: IdentityContext) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once, when the adapter is built, from the constructor's context and query. Item count,
     * view types and click lookups all use this same list.
     */
    private val items = IdentityHelper.getCardItems(identityContext, query)

    private fun isSelectedId(id: Int) = selectedId == id

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ButtonHolder -> holder.bindLabel()
            is Holder -> holder.bind(items[position] as IdentityAdapterItemCard)
        }
    }

    /**
     * Only these two layouts are handled. Any other viewType throws IllegalStateException from
     * error().
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        R.layout.identity_card_item -> Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        R.layout.item_identity_button -> ButtonHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        else -> error("unsupported this viewType")
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.title)
        private val subtitleView = view.findViewById<TextView>(R.id.subtitle)
        /**
         * The check icon is tinted once, when the holder is created, rather than on every bind.
         */
        private val checkView = view.findViewById<ImageView>(R.id.checkbox).apply {
            setImageDrawable(DrawableUtils.getTintedDrawable(this@Holder.itemView.context, R.drawable.ic_ok, R.color.accent))
        }

        init {
            view.setOnClick {
                // Reads the card from the list at click time instead of keeping the last bound
                // item, so a recycled holder reports the row it shows now.
                val item = items[adapterPosition] as IdentityAdapterItemCard
                onItemClick(query, item.card.id, identityContext)
            }
        }

        fun bind(item: IdentityAdapterItemCard) {
            titleView.text = item.card.title
            subtitleView.text = item.card.data
            // The check is shown only when this card's id equals selectedId. For example, with
            // selectedId 5 it is visible on the card with id 5 and hidden on every other card.
            checkView.visibility = if (isSelectedId(item.card.id)) View.VISIBLE else View.GONE
        }
    }

    inner class ButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClick {
                // A null cardId lets the callback tell this button row apart from a card row.
                onItemClick(query, null, identityContext)
            }
        }

        fun bindLabel() {
            // The root of the inflated button layout must be a TextView for this cast to succeed.
            val button = itemView as TextView
            button.text = IdentityHelper.getAddText(button.context, query)
        }
    }
}
