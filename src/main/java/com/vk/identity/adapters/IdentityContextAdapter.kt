/*
 * Lists one context's identity entries in a RecyclerView: an app header, card rows and add rows,
 * in the order IdentityHelper.getContextItems gives them. Each item's viewType picks its holder: 3
 * gives the header, and layout resources give the other rows. onBindViewHolder casts each item to
 * the class its holder expects, so an item's class and its viewType must agree. Taps on card rows
 * and on add rows both call onIdentitySelected with the context and a type string.
 */
package com.vk.identity.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.DrawableUtils
import com.vk.dto.identity.IdentityCard
import com.vk.extensions.setOnClick
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterApp
import com.vk.identity.items.IdentityAdapterItem
import com.vk.identity.items.IdentityAdapterItemAddCard
import com.vk.identity.items.IdentityAdapterListItem
import com.vk.identity.views.IdentityHeaderView
import com.vkontakte.android.R

class IdentityContextAdapter(
    private val identityContext: IdentityContext,
    private val onIdentitySelected: (ctx: IdentityContext, ident: String?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fixed at construction. getItemCount, getItemViewType, binding and the click handlers all
     * index into this same list.
     */
    private val items: List<IdentityAdapterListItem> = IdentityHelper.getContextItems(identityContext)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast below holds only if the item at this position has the class that matches its
        // view type. For example, an item with viewType R.layout.identity_card must be an
        // IdentityAdapterItem.
        val item = items[position]
        when (holder) {
            is HeaderHolder -> holder.bind(item as IdentityAdapterApp)
            is IdentityHolder -> holder.bind((item as IdentityAdapterItem).card)
            is AddIdentityHolder -> holder.bind((item as IdentityAdapterItemAddCard).type)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // the header row has a fixed view type and is built in code, not inflated
        3 -> HeaderHolder(IdentityHeaderView(parent.context).apply {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the list's width
            // and sizes its own height.
            layoutParams = RecyclerView.LayoutParams(-1, -2)
        })

        R.layout.identity_card -> IdentityHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        R.layout.identity_add_credentials_button -> AddIdentityHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        else -> error("unsupported this viewType")
    }

    private inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(header: IdentityAdapterApp) {
            (itemView as IdentityHeaderView).apply {
                setApp(header.app)
                // An empty context picks the identity_descr_add text, and any other context picks
                // identity_descr.
                if (identityContext.isEmpty()) {
                    setMessage(R.string.identity_descr_add)
                } else {
                    setMessage(R.string.identity_descr)
                }
            }
        }
    }

    inner class IdentityHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.title)
        private val selectedView = view.findViewById<TextView>(R.id.selected).apply {
            // The check icon is recolored once per holder, at creation, using the theme's
            // icon_secondary attribute.
            DrawableUtils.setRightDrawable(this, VKThemeHelper.getRecoloredDrawable(R.drawable.ic_ok_24, R.attr.icon_secondary))
        }

        init {
            view.setOnClick {
                val item = items[adapterPosition] as IdentityAdapterItem
                // Sends the card's type rather than its id, so the callback gets the same kind of
                // value that add rows send.
                onIdentitySelected(identityContext, item.card.type)
            }
        }

        fun bind(card: IdentityCard) {
            titleView.text = IdentityHelper.getTypeTitle(titleView.context, card.type)
            // The title view shows the type's title, and the second view shows the card's title
            // and data combined by IdentityHelper.
            selectedView.text = IdentityHelper.getCardText(selectedView.context, card.title, card.data)
        }
    }

    inner class AddIdentityHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(R.id.title)

        private val addView = view.findViewById<TextView>(R.id.button).apply {
            DrawableUtils.setLeftDrawable(this, VKThemeHelper.getRecoloredDrawable(R.drawable.ic_add_24, R.attr.accent))
        }

        init {
            view.setOnClick {
                val item = items[adapterPosition] as IdentityAdapterItemAddCard
                // Add rows carry only a type, so the callback receives that type, just as it would
                // for an existing card of the same type.
                onIdentitySelected(identityContext, item.type)
            }
        }

        /**
         * The parameter receives the item's type string. It is used both for the row title and for
         * the add-button label.
         */
        fun bind(query: String) {
            titleView.text = IdentityHelper.getTypeTitle(titleView.context, query)
            addView.text = IdentityHelper.getAddText(addView.context, query)
        }
    }
}
