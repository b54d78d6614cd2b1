/*
 * Builds the referrer of an actions row and fills that row from a MenuBottomSheetAction.
 */
package com.vk.core.dialogs.bottomsheet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.R
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer

/**
 * Binds a [MenuBottomSheetAction] to the actions list row: its text, and its icon when it has one.
 */
class DefaultItemBinder : ModalItemBinder<MenuBottomSheetAction>() {

    override fun createViewReferrer(view: View) = ViewReferrer().apply {
        add(view.findViewById(R.id.action_text))
        add(view.findViewById(R.id.action_icon))
        // The check icon is hidden once per row and kept out of the referrer, so bind never shows
        // it.
        view.findViewById<View>(R.id.action_check_icon).visibility = View.GONE
    }

    override fun bind(holder: ViewReferrer, item: MenuBottomSheetAction, position: Int) {
        holder.find<TextView>(R.id.action_text).text = item.text
        val icon = holder.find<ImageView>(R.id.action_icon)
        // Visibility is set both ways because a reused row may have shown another item's icon;
        // icon 0 means none and skips loading.
        icon.visibility = if (item.icon != 0) View.VISIBLE else View.GONE
        if (item.icon != 0) icon.setImageResource(item.icon)
    }
}
