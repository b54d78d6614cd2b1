package com.vk.core.dialogs.bottomsheet

/**
 * A modal sheet that its buttons can close.
 */
interface ModalDialogInterface {
    /**
     * Closes the sheet, the same way whichever of its buttons was clicked.
     */
    fun dismiss()

    /** Told when a sheet button is clicked; [which] is the button's [android.content.DialogInterface] id. */
    interface OnButtonClickListener {
        // [which] is a DialogInterface button id such as BUTTON_POSITIVE, not a view id.
        fun onClick(which: Int)
    }
}
