package com.vk.core.dialogs.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.R
import com.vk.core.util.Screen

/**
 * The dialog of a [ModalBottomSheet]: title, a separator and a header shadow that scrolling
 * content shows, the content and an optional positive button.
 */
class ModalBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Inflated without a parent; init attaches it as the dialog's content.
     */
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.modal_bottom_sheet, null)
    val titleView: TextView = rootView.findViewById(R.id.modal_sheet_title)
    val separatorView: View = rootView.findViewById(R.id.modal_sheet_separator)
    val headerShadow: View = rootView.findViewById(R.id.modal_sheet_header_shadow)
    val contentView: FrameLayout = rootView.findViewById(R.id.modal_sheet_content)
    val positiveButton: TextView = rootView.findViewById(R.id.modal_sheet_positive)

    /**
     * Runs after all the view properties above, so every view exists before the content is set.
     */
    init {
        setContentView(rootView)
    }

    /**
     * Screen.dp runs once, when the companion is first used.
     */
    companion object {
        /** Scroll offset past which the separator under the title shows. */
        val separatorScrollThreshold = Screen.dp(4)
    }
}
