package com.vk.account.verify.views

import com.vk.account.verify.PhoneVerifyManager
import com.vk.core.dialogs.alert.VkAlertDialog

/**
 * Errors of the phone step that let the user try another number.
 */
object PhoneErrorView {

    /** The number belongs to another account. */
    object PhoneBusyView {
        fun show(request: PhoneVerifyManager.VerifyRequest) {
            val context = PhoneVerifyManager.getActivity() ?: return
            // "Another" reopens the phone dialog with the same request; cancel ends the flow and
            // drops the activity reference.
            VkAlertDialog.Builder(context)
                .setMessage(R.string.account_phone_busy)
                .setPositiveButton(R.string.account_phone_another) { _, _ -> PhoneChangeView.showPhoneChange(request, true) }
                .setNegativeButton(R.string.account_cancel) { _, _ -> PhoneVerifyManager.onCancel() }
                .show()
        }
    }
}
