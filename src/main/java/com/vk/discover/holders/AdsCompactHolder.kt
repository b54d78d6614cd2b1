/*
 * Shows an ad block's title in the post layout and gives its more button a one-item popup that
 * hides the ad.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.dto.discover.DiscoverItem
import com.vtosters.lite.R

/**
 * A block of promoted items, with a menu that hides it.
 */
class AdsCompactHolder(group: ViewGroup) : BaseDiscoverHolder(R.layout.discover_post_item, group) {

    private val titleView = itemView.findViewById<TextView>(R.id.discover_post_text)

    init {
        itemView.findViewById<TextView>(R.id.discover_post_more).setOnClickListener { view ->
            var popup: ActionsPopup? = null
            // popup is declared before it is built so the menu item's lambda can refer to its own
            // popup; it is assigned before any tap can run that lambda.
            popup = ActionsPopup.Builder(view, true)
                .addItem(R.string.post_menu_hide_ad) { HidePromoAdsAction(popup!!, item?.ads).onActionClick(popup, 0) }
                .build().apply { showDefault() }
        }
    }

    override fun onBind(item: DiscoverItem?) {
        titleView.text = item?.ads?.title
    }
}
