package com.vk.stickers.bridge

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.R
import com.vk.catalog2.core.api.toCatalogObservable
import com.vk.core.util.ToastUtils
import com.vk.dto.stickers.StickerStockItem
import com.vk.dto.user.UserProfile
import com.vk.stickers.bus.StickerEvent
import com.vk.stickers.bus.StickersEventBus
import com.vk.stickers.bus.StickersGiftEvent
import io.reactivex.Observable
import org.json.JSONObject

/** The friends a pack can be given to; [invalid] when not known. */
class GiftData(val friends: List<UserProfile>?) {
    companion object {
        @JvmField
        val invalid = GiftData(null)
    }
}

/**
 * Opens sticker packs and buys or gives them, from one activity.
 */
class StickersNavigator(private val activity: Activity) {

    /** Shows the pack's details. */
    fun openPack(context: Context, pack: StickerStockItem) {
        // The OK button only dismisses the dialog.
        AlertDialog.Builder(context).setTitle(pack.title).setMessage(pack.description).setPositiveButton(android.R.string.ok, null).show()
    }

    /** Buys a paid pack or adds a free one; tells the sticker bus when done. */
    fun buy(pack: StickerStockItem): Observable<Boolean> = StoreBuyProduct(pack.id).toCatalogObservable()
        .doOnNext { if (it) StickersEventBus.post(StickerEvent(pack)) }

    /** Lets the user pick a friend and gives them the pack. */
    fun openGift(context: Context, pack: StickerStockItem) {
        // Friends are loaded first. The dialog lists them by full name in the order the API
        // returned, and a pick gives the pack to that friend. A failure of either step shows a
        // toast, empty when the error has no message.
        FriendsGet().toCatalogObservable().subscribe({ friends ->
            AlertDialog.Builder(context).setTitle(R.string.sticker_gift_to)
                .setItems(friends.map { it.fullName }.toTypedArray()) { _, which -> gift(pack, friends[which].uid).subscribe({ }, { e -> ToastUtils.showToast(e.message.orEmpty()) }) }
                .show()
        }, { e -> ToastUtils.showToast(e.message.orEmpty()) })
    }

    /** Gives the pack to a friend. */
    fun gift(pack: StickerStockItem, userId: Int): Observable<Boolean> = StoreGiftProduct(pack.id, userId).toCatalogObservable()
        .doOnNext { if (it) StickersEventBus.post(StickersGiftEvent) }

    fun activity() = activity
}

/** The app's stickers services. */
class StickersBridge {
    /**
     * Each call makes a new navigator bound to the given activity.
     */
    fun createNavigator(activity: Activity) = StickersNavigator(activity)
}

/**
 * One bridge for the whole process; getStickersBridge() always returns this same instance.
 */
private val bridge = StickersBridge()

fun getStickersBridge(): StickersBridge = bridge

private class StoreBuyProduct(packId: Int) : ApiRequest<Boolean>("store.buyProduct") {
    init {
        addParam("type", "stickers")
        addIntParam("product_id", packId)
    }

    /**
     * optInt gives 0 when "response" is missing or not a number, so only a response of 1 counts as
     * success.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}

private class StoreGiftProduct(packId: Int, userId: Int) : ApiRequest<Boolean>("store.giftProduct") {
    init {
        addIntParam("product_id", packId)
        addIntParam("user_id", userId)
    }

    /**
     * The same rule as buying: only 1 counts as given.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}

private class FriendsGet : ApiRequest<List<UserProfile>>("friends.get") {
    init {
        addParam("fields", "photo_100")
    }

    override fun parseResponse(json: JSONObject): List<UserProfile> {
        // Unlike optInt above, getJSONObject and getJSONArray throw JSONException when "response"
        // or "items" is missing.
        val items = json.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { UserProfile(items.getJSONObject(it)) }
    }
}
