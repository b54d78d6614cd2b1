/*
 * Shows a list of identity cards: a description, section titles, the cards themselves, "add"
 * buttons and limit notes, plus spacer rows. Each item's viewType() serves two purposes: it picks
 * the holder, and for inflated rows it is also the layout resource id. onCreateViewHolder builds a
 * holder for each type, and onBindViewHolder casts the item at that position to the matching item
 * class. Clicks on buttons and cards pass the item's type or card to the two callbacks given to
 * the constructor. Spacing between rows is left to a CardDecorationHelper, which calls back into
 * this adapter.
 */
package com.vk.identity.adapters

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.links.LinkParser
import com.vk.common.view.Transparent8DpView
import com.vk.common.widget.CardDecorationHelper
import com.vk.core.ui.Provider
import com.vk.core.util.Screen
import com.vk.core.view.links.LinkedTextView
import com.vk.dto.identity.IdentityCard
import com.vk.extensions.setOnClick
import com.vk.extensions.setTextColorAttr
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterItem
import com.vk.identity.items.IdentityAdapterItemButton
import com.vk.identity.items.IdentityAdapterItemCard
import com.vk.identity.items.IdentityAdapterItemTitle
import com.vk.identity.items.IdentityAdapterLimitText
import com.vk.lists.SimpleAdapter
import com.vkontakte.android.R

/**
 * The two lambdas are the only way row clicks leave the adapter: onAddClick gets a button item's
 * type string, and onCardClick gets the tapped card.
 */
class IdentityListAdapter(private val onAddClick: (String) -> Unit, private val onCardClick: (IdentityCard) -> Unit) :
    SimpleAdapter<IdentityAdapterItem, RecyclerView.ViewHolder>(), Provider, CardDecorationHelper.Callback {

    private class DescriptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The text is fixed, so it is set once when the holder is created, and
            // onBindViewHolder never binds this holder.
            itemView.findViewById<LinkedTextView>(R.id.identity_desc_text).text =
                LinkParser.parse(itemView.context.getString(R.string.identity_adapter_descr))
        }
    }

    private class LimitTextHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            val tv = itemView as TextView
            // The holder gets a bare TextView, so its padding, colour and size are set here, once
            // per holder.
            tv.setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
            tv.setTextColorAttr(R.attr.text_secondary)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }

        fun bind(item: String) {
            val tv = itemView as TextView
            // The type's title is lowercased and put into the limit string, so a title "Phone"
            // appears as "phone".
            tv.text = tv.context.getString(
                R.string.identity_adapter_limit,
                IdentityHelper.getTypeTitle(itemView.context, item).lowercase()
            )
        }
    }

    private class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: String) {
            val tv = itemView as TextView
            tv.text = item.uppercase()
        }
    }

    /**
     * This is an inner class so the click handler can read items() and onAddClick from the
     * adapter.
     */
    inner class AddButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.apply {
                this as TextView
                typeface = ResourcesCompat.getFont(view.context, R.font.opensans_semibold)
                setOnClick {
                    // The position is read when the click happens, not when the row is bound, so
                    // it points to the current item after the list changes. The cast assumes a
                    // button item sits at that position.
                    val item = items()[adapterPosition] as IdentityAdapterItemButton
                    onAddClick(item.type())
                }
                setPadding(Screen.dp(16), 0, Screen.dp(16), Screen.dp(1))
            }
        }

        fun bind(item: IdentityAdapterItemButton) {
            val tv = itemView as TextView
            tv.text = IdentityHelper.getAddText(itemView.context, item.type())
        }
    }

    /**
     * Passing this as the callback lets the helper ask the adapter about full-width rows and the
     * item count.
     */
    private val cardDecorationHelper = CardDecorationHelper(this)

    override fun getItemViewType(position: Int): Int =
        items()[position].viewType()

    // view type 0 is the divider
    override fun isFullWidth(position: Int): Boolean =
        getItemViewType(position) == 0

    override fun getItemSpacing(position: Int): Int =
        cardDecorationHelper.computeItemSpacing(position)

    /**
     * Gives the helper the real number of list items from SimpleAdapter.
     */
    override fun getRawItemCount(): Int =
        super.getItemCount()

    inner class IdentityHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.item_title)
        private val subtitleView = view.findViewById<TextView>(R.id.item_subtitle)

        init {
            view.setOnClick {
                // As with the add button, the card is looked up at click time from the current
                // position.
                val item = items()[adapterPosition] as IdentityAdapterItemCard
                onCardClick(item.card())
            }
        }

        fun bind(item: IdentityAdapterItemCard) {
            titleView.text = item.card().title
            subtitleView.text = item.card().subtitle()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items()[position]
        // Description and divider holders have no branch, because their content is fixed when they
        // are created.
        when (holder) {
            is IdentityHolder -> holder.bind(item as IdentityAdapterItemCard)
            is LimitTextHolder -> holder.bind((item as IdentityAdapterLimitText).type())
            is TitleHolder -> holder.bind((item as IdentityAdapterItemTitle).title())
            is AddButtonHolder -> holder.bind((item as IdentityAdapterItemButton))
        }
    }

    /**
     * Types 0 and 4 and the empty-view layout id get views built in code. Every other type is
     * inflated as a layout id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0 is the divider, 4 the limit text
        if (viewType == 0) {
            return Transparent8DpView.create(parent.context)
        }
        if (viewType == 4) {
            return LimitTextHolder(TextView(parent.context))
        }
        // The layout id is only used to mark title rows. Nothing is inflated, and a one-line
        // TextView 42dp tall is built instead.
        if (viewType == R.layout.layout_empty_view) {
            val tv = TextView(parent.context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tv.setTextColor(ContextCompat.getColor(parent.context, R.color.vkui_text_subhead))
            tv.setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            tv.isSingleLine = true
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.maxLines = 1
            tv.setLines(1)
            tv.typeface = ResourcesCompat.getFont(parent.context, R.font.opensans_bold)
            tv.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Screen.dp(42))
            return TitleHolder(tv)
        }
        // attachToRoot is false because the RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any layout id not listed here throws, so a new item type needs a branch here.
        return when (viewType) {
            R.layout.identity_adapter_descr -> DescriptionHolder(view)
            R.layout.identity_item -> IdentityHolder(view)
            R.layout.identity_list_button -> AddButtonHolder(view)
            else -> throw IllegalStateException("unsupported this viewType")
        }
    }
}
