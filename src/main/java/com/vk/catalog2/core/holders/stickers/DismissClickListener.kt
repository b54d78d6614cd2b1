/*
 * Dismisses the AlertDialog it was built with whenever the view it listens on is clicked.
 */
package com.vk.catalog2.core.holders.stickers

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
