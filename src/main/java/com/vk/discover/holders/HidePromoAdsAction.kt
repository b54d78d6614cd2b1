/*
 * Handles a tap in a promo ad's actions popup, and the popup is dismissed for every id. Id 0 sends
 * a request to hide the ad; on success it shows a confirmation toast and fires a newsfeed
 * controller event carrying the ad. Other ids are only logged.
 */
package com.vk.discover.holders

import com.vk.api.newsfeed.NewsfeedHidePromoAds
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.util.ToastUtils
import com.vk.dto.discover.ads.AdsCompact
import com.vk.log.L
import com.vk.newsfeed.NewsEntryActionsAdapter
import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.R

import io.reactivex.functions.Consumer

class HidePromoAdsAction(
    private val actionsPopup: ActionsPopup,
    private val compact: AdsCompact?
) :
    NewsEntryActionsAdapter {
    override fun onActionClick(dialog: ActionsPopup?, itemId: Int) {
        actionsPopup.dismiss()
        when (itemId) {
            0 -> {
                val adRef = compact?.adData
                val request = NewsfeedHidePromoAds(adRef)
                request.prepare()
                request.toObservable().subscribe(Consumer<Boolean> {
                    ToastUtils.showToast(R.string.hide_ad_confirmation)
                    NewsfeedController.events().fire(100, compact)
                }, Consumer<Throwable> { L.warn(it) })
            }
            else -> L.warn("Can't handle click by item id $itemId")
        }
    }
}
