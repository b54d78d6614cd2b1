package com.vk.account.verify.views

import com.vk.account.verify.PhoneVerifyManager
import com.vk.core.dialogs.alert.VkAlertDialog

/**
 * The closing message of a phone change: its result or why it failed.
 */
object PhoneConfirmView {
    fun show(message: String) {
        // With no live activity the message is dropped and no dialog is shown.
        val context = PhoneVerifyManager.getActivity() ?: return
        VkAlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
