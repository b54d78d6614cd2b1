package com.vk.newsfeed

import android.view.View
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vtosters.lite.R

/**
 * Builds a feed entry's menu; each item tells the listener its action id (0 fave, 1 hide the
 * author, 5 comments, 6 share, 13 hide the ad, 15 copy the link, 22 repost).
 */
class NewsEntryActionsMenuBuilder(private val entry: NewsEntry) {

    private var showHide = false
    private var showFave = true
    private var listener: NewsEntryActionsAdapter? = null

    fun setShowHide(show: Boolean) = apply { showHide = show }

    fun setShowFave(show: Boolean) = apply { showFave = show }

    /** Reports are sent from the site; the menu has no such item. */
    fun setShowReport(show: Boolean) = this

    fun setListener(listener: NewsEntryActionsAdapter) = apply { this.listener = listener }

    fun build(anchor: View): ActionsPopup {
        var popup: ActionsPopup? = null
        val builder = ActionsPopup.Builder(anchor, true)
        fun item(text: Int, action: Int) = builder.addItem(text) { listener?.onActionClick(popup, action) }
        val post = entry as? Post
        if (showFave && post != null) item(if (post.isFaved) R.string.post_menu_unfave else R.string.post_menu_fave, 0)
        if (showHide) item(R.string.post_menu_hide_author, 1)
        if (post != null) {
            item(R.string.post_menu_comments, 5)
            item(R.string.share_copy, 6)
            item(R.string.post_menu_copy_link, 15)
            item(R.string.post_menu_repost, 22)
        }
        if (entry is PromoPost) item(R.string.post_menu_hide_ad, 13)
        return builder.build().also { popup = it }
    }
}
