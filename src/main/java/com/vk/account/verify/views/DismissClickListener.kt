/*
 * Click listener that closes its dialog and then reports cancellation to PhoneVerifyManager.
 */
package com.vk.account.verify.views

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.vk.account.verify.PhoneVerifyManager

internal class DismissClickListener constructor(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        PhoneVerifyManager.onCancel()
    }
}
