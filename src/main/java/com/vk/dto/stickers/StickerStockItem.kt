/*
 * Describes one store sticker pack and the viewer's state for it. parse builds it, nesting the
 * optional purchase details, button, action and link only as far as the JSON provides them.
 */
package com.vk.dto.stickers

import android.os.Bundle
import org.json.JSONObject

/**
 * A sticker pack of the store, with the viewer's state for it: added, free, for sale or given.
 */
data class StickerStockItem(
    val id: Int,
    val title: String,
    val description: String,
    val photoUrl: String?,
    val isAdded: Boolean,
    val isFree: Boolean,
    val isAvailable: Boolean,
    val canGetFreeByGift: Boolean,
    val isGiftAvailable: Boolean,
    val priceText: String?,
    val purchaseDetails: PurchaseDetails?
) {

    /** Why a pack can't be bought, and where its button leads. */
    class PurchaseDetails(val title: String?, val text: String?, val button: Button?)

    class Button(val title: String?, val action: Action?)

    class Action(val link: Link?)

    class Link(val url: String, val extras: Bundle?)

    companion object {
        fun parse(json: JSONObject): StickerStockItem {
            val details = json.optJSONObject("purchase_details")
            val button = details?.optJSONObject("button")
            // Takes the URL from purchase_details.button.action.url; it is null if any step along
            // that path is missing.
            val link = button?.optJSONObject("action")?.optString("url", null)
            // A missing "available" or "gift_available" counts as true; the other flags default to
            // false.
            return StickerStockItem(
                json.optInt("id"),
                json.optString("title"),
                json.optString("description"),
                json.optString("photo_140", null),
                json.optBoolean("purchased"),
                json.optBoolean("free"),
                json.optBoolean("available", true),
                json.optBoolean("can_get_free_by_gift"),
                json.optBoolean("gift_available", true),
                json.optString("price_str", null),
                details?.let {
                    // PurchaseDetails exists only when purchase_details is present, and Button
                    // only when it has a button. Every Button gets an Action, whose Link is null
                    // when there is no URL. Link extras are always null here.
                    PurchaseDetails(
                        it.optString("title", null), it.optString("text", null),
                        button?.let { b -> Button(b.optString("title", null), Action(link?.let { url -> Link(url, null) })) }
                    )
                }
            )
        }
    }
}
