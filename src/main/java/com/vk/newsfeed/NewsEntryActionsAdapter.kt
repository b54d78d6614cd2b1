package com.vk.newsfeed

import com.vk.core.dialogs.actionspopup.ActionsPopup

/**
 * Told which action of a feed entry's menu was tapped.
 */
interface NewsEntryActionsAdapter {
    fun onActionClick(popup: ActionsPopup?, action: Int)
}
