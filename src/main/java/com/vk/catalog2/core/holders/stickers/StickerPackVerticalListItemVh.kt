/*
 * Shows one sticker pack as a row of a vertical catalog list, adding a buy/add button and a gift
 * button to the base holder's views. createView must run before bindData because it fills the two
 * lateinit button fields. bindData picks a ButtonState from the pack's flags and sets the gift
 * button's visibility and enabled state. It then wires clicks: an available pack goes to
 * onPackClick, an unavailable one opens a dialog built from its purchase details, and the gift
 * button goes to onGiftClick.
 */
package com.vk.catalog2.core.holders.stickers

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.vk.bridges.LinksBridgeProvider
import com.vk.catalog2.core.R
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.dto.stickers.StickerStockItem
import com.vk.extensions.hide
import com.vk.extensions.setEnabledState
import com.vk.extensions.setOnSafeClickListener
import com.vk.extensions.show
import com.vk.stickers.bridge.GiftData
import com.vk.stickers.R as StickersR

/**
 * onItemClick is only handed to the base class; giftData's friends list decides below whether the
 * gift button is enabled.
 */
class StickerPackVerticalListItemVh(
    onItemClick: (to: Context, StickerStockItem) -> Unit,
    private val onPackClick: (StickerStockItem) -> Unit,
    private val onGiftClick: (to: Context, StickerStockItem) -> Unit,
    private val giftData: GiftData = GiftData.invalid
) : BaseStickerPackVh(R.layout.catalog_stickers_vertical_list_item, R.dimen.stiсkers_catalog_vertical_list_image_size, onItemClick) {
    /**
     * Assigned in createView; reading either field earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var packBuyView: TextView
    protected lateinit var packGiftBtn: ImageButton

    /**
     * @param defaultTitle - used by [ButtonState.CAN_BUY] state
     *
     */
    private fun updateBuyButton(state: ButtonState, defaultTitle: String? = null) {
        // Each branch sets colour, background, text and enabled flag together, so a reused row
        // never keeps styling from its previous state; only ADDED disables the button.
        when (state) {
            ButtonState.ADDED -> {
                packBuyView.setTextColor(AppCompatResources.getColorStateList(context, R.color.vkui_muted_button_text))
                packBuyView.background = context.getDrawable(R.drawable.vkui_bg_button_muted)
                packBuyView.text = context.getString(R.string.sticker_added)
                packBuyView.isEnabled = false
            }

            ButtonState.CAN_BUY -> {
                packBuyView.setTextColor(AppCompatResources.getColorStateList(context, R.color.vkui_text_commerce_new))
                packBuyView.background = context.getDrawable(R.drawable.catalog_stickers_buy_bg_primary)
                // Only CAN_BUY reads defaultTitle; a null price text leaves the button blank.
                packBuyView.text = defaultTitle ?: ""
                packBuyView.isEnabled = true
            }

            ButtonState.CAN_GET_FREE -> {
                packBuyView.setTextColor(AppCompatResources.getColorStateList(context, R.color.vkui_primary_button_text))
                packBuyView.background = context.getDrawable(R.drawable.vkui_bg_button_primary)
                packBuyView.text = context.getString(R.string.sticker_add)
                packBuyView.isEnabled = true
            }

            ButtonState.CAN_GET_FREE_BY_GIFT -> {
                packBuyView.setTextColor(AppCompatResources.getColorStateList(context, R.color.vkui_text_commerce_new))
                packBuyView.background = context.getDrawable(R.drawable.catalog_stickers_buy_bg_primary)
                packBuyView.text = context.getString(R.string.price_free)
                packBuyView.isEnabled = true
            }
        }
    }

    /**
     * Both buttons are looked up in the view the base holder returns, which must contain the
     * pack_buy and pack_gift ids.
     */
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return super.createView(inflater, parent, savedInstanceState).apply {
            packBuyView = findViewById(R.id.pack_buy)
            packGiftBtn = findViewById(R.id.pack_gift)
        }
    }

    override fun bindData(stockPackData: StickerStockItem) {
        super.bindData(stockPackData)
        stockTitle.text = stockPackData.title

        // Checks run in priority order: an added pack shows ADDED even if paid or gift-free, and a
        // gift-free pack beats the price label; everything else, including an unavailable pack,
        // falls to CAN_GET_FREE.
        if (stockPackData.isAdded) {
            updateBuyButton(ButtonState.ADDED)
        }
        else if (stockPackData.canGetFreeByGift) {
            updateBuyButton(ButtonState.CAN_GET_FREE_BY_GIFT)
        }
        else if (stockPackData.isAvailable && !stockPackData.isFree) {
            updateBuyButton(ButtonState.CAN_BUY, stockPackData.priceText)
        }
        else {
            updateBuyButton(ButtonState.CAN_GET_FREE)
        }


        // Uses the same available-and-paid test as CAN_BUY but ignores isAdded, so an added paid
        // pack still shows the gift button.
        if (stockPackData.isAvailable && !stockPackData.isFree) {
            packGiftBtn.show()
        }
        else {
            packGiftBtn.hide()
        }

        val giftAvailableFrends = giftData.friends
        // Disabled only when the pack is not giftable and the friends list has exactly one entry;
        // a null list or any other size leaves it enabled.
        if (!stockPackData.isGiftAvailable && giftAvailableFrends?.size == 1) {
            packGiftBtn.setEnabled(false)
            // Integer math gives 255 * 40 / 100 = 102; the else branch restores 255 so reused rows
            // reset.
            packGiftBtn.setImageAlpha(255 * 40 / 100) // 40%
        }
        else {
            packGiftBtn.setEnabled(true)
            packGiftBtn.setImageAlpha(255)
        }

        packBuyView.setOnSafeClickListener {
            if (stockPackData.isAvailable) {
                onPackClick.invoke(stockPackData)
            }
            else {
                // Объявляем кастомный диалог
                val dialogView = LayoutInflater.from(context)
                    .inflate(StickersR.layout.stickers_unavailable_details, null, false)

                val title: TextView = dialogView.findViewById(StickersR.id.title)
                val message: TextView = dialogView.findViewById(StickersR.id.message)
                val positiveButton: Button = dialogView.findViewById(StickersR.id.positive_button)
                val negativeButton: Button = dialogView.findViewById(StickersR.id.negative_button)

                // Missing details or fields fall back to empty title and message texts.
                val purchaseDetails = stockPackData.purchaseDetails
                title.text = purchaseDetails?.title ?: ""
                message.text = purchaseDetails?.text ?: ""
                // The positive button stays enabled only when details, their button and its action
                // all exist; otherwise it is disabled and the negative button reads as close
                // instead of not now.
                if (purchaseDetails != null) {
                    val purchaseDetailsButton = purchaseDetails?.button
                    if (purchaseDetailsButton != null &&
                        purchaseDetailsButton.action != null
                    ) {
                        positiveButton.text = purchaseDetailsButton.title ?: ""
                        negativeButton.setText(StickersR.string.stickers_unavailable_action_not_now)
                    } else {
                        positiveButton.setEnabledState(false)
                        negativeButton.setText(StickersR.string.close)
                    }
                } else {
                    positiveButton.setEnabledState(false)
                    negativeButton.setText(StickersR.string.close)
                }

                val builder = VkAlertDialog.Builder(context)
                builder.setView(dialogView)
                // The listeners below are attached after show() because both need the returned
                // dialog to dismiss it.
                val alertDialog = builder.show()

                positiveButton.setOnClickListener {
                    // A null anywhere along this chain makes the URI parse from an empty string
                    // and passes null extras.
                    val link = purchaseDetails?.button?.action?.link
                    LinksBridgeProvider.get().openUri(
                        context, Uri.parse(link?.url ?: ""), false,
                        extras = link?.extras
                    )
                    alertDialog.dismiss()
                }
                negativeButton.setOnClickListener(DismissClickListener(alertDialog))
            }
        }

        // Gift taps pass the holder's context and the pack bound here.
        packGiftBtn.setOnSafeClickListener {
            onGiftClick(context, stockPackData)
        }
    }

    /**
     * bindData chooses exactly one of these per bind and updateBuyButton styles each.
     */
    enum class ButtonState {
        ADDED, CAN_BUY, CAN_GET_FREE, CAN_GET_FREE_BY_GIFT
    }

    companion object
}
