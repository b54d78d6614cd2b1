package com.vk.identity

import android.content.Context
import com.vk.identity.items.IdentityAdapterApp
import com.vk.identity.items.IdentityAdapterItem
import com.vk.identity.items.IdentityAdapterItemAddCard
import com.vk.identity.items.IdentityAdapterItemButton
import com.vk.identity.items.IdentityAdapterItemTitle
import com.vk.identity.items.IdentityAdapterLimitText
import com.vk.identity.items.IdentityAdapterItemCard
import com.vk.identity.items.IdentityAdapterListItem
import com.vkontakte.android.R

/**
 * Builds the identity lists' rows and their texts.
 */
object IdentityHelper {

    /**
     * Type keys matched by the titles and texts below and used as keys of limits and chosen cards.
     */
    const val TYPE_PHONE = "phone"
    const val TYPE_EMAIL = "email"
    const val TYPE_ADDRESS = "address"

    /** The cards of type [query] and, below them, the add button. */
    fun getCardItems(identityContext: IdentityContext, query: String): List<IdentityAdapterListItem> =
        identityContext.cardsOf(query).map { IdentityAdapterItemCard(it, R.layout.identity_card_item) } +
            IdentityAdapterListItem(R.layout.item_identity_button)

    /** The header, then per asked type its chosen card or an add row. */
    fun getContextItems(identityContext: IdentityContext): List<IdentityAdapterListItem> =
        listOf(IdentityAdapterApp(identityContext.app)) + identityContext.types.map { type ->
            identityContext.selectedCard(type)?.let { IdentityAdapterItem(it, R.layout.identity_card) }
                ?: IdentityAdapterItemAddCard(type, R.layout.identity_add_credentials_button)
        }

    /** The settings list: the description, then per type a gap, its title, its cards and an add button or the limit note. */
    fun getListItems(context: Context, identityContext: IdentityContext): List<IdentityAdapterItem> =
        listOf(IdentityAdapterItem(R.layout.identity_adapter_descr)) + identityContext.types.flatMap { type ->
            listOf(IdentityAdapterItem(0), IdentityAdapterItemTitle(getTypeTitle(context, type))) +
                identityContext.cardsOf(type).map { IdentityAdapterItemCard(it, R.layout.identity_item) } +
                if (identityContext.canAdd(type)) IdentityAdapterItemButton(type) else IdentityAdapterLimitText(type)
        }

    /**
     * Any type other than phone or email gets the address title, unknown ones included.
     */
    fun getTypeTitle(context: Context, type: String): String = context.getString(
        when (type) {
            TYPE_PHONE -> R.string.identity_type_phone
            TYPE_EMAIL -> R.string.identity_type_email
            else -> R.string.identity_type_address
        }
    )

    /**
     * Any type other than phone or email gets the address text, unknown ones included.
     */
    fun getAddText(context: Context, type: String): String = context.getString(
        when (type) {
            TYPE_PHONE -> R.string.identity_add_phone
            TYPE_EMAIL -> R.string.identity_add_email
            else -> R.string.identity_add_address
        }
    )

    /**
     * An empty title shows the data alone. For example, ("Work", "x") gives "Work: x", while ("",
     * "x") gives "x".
     */
    fun getCardText(context: Context, title: String, data: String): String = if (title.isEmpty()) data else "$title: $data"
}
