/*
 * Offers one action for a bookmarked feed entry, removing it, in a popup anchored on the tapped
 * view, and passes the choice to the presenter.
 */
package com.vk.fave

import android.view.View
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.fragments.contracts.FaveAllPresenter
import com.vtosters.lite.R

/**
 * The menu of a bookmarked entry.
 */
object FaveEntryActionsMenuBuilder {

    fun showMenu(anchorView: View?, entry: NewsEntry, presenter: FaveAllPresenter) {
        // Without a view to anchor the popup to, no menu is shown.
        anchorView ?: return
        ActionsPopup.Builder(anchorView, true)
            .addItem(R.string.fave_remove) { presenter.removeEntry(entry) }
            .build()
            .showDefault()
    }
}
