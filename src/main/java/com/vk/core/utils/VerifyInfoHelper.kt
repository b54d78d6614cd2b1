/*
 * Toggles an ImageView between hidden and the verified drawable, based on a flag and the
 * verification info.
 */
package com.vk.core.utils

import android.view.View
import android.widget.ImageView
import com.vk.core.R
import com.vk.dto.common.VerifyInfo

/**
 * Shows the verified mark beside a name.
 */
object VerifyInfoHelper {
    @JvmStatic
    fun setupVerifyIcon(view: ImageView, enabled: Boolean, info: VerifyInfo?) {
        // A null info, or one whose isVerified is false, hides the mark even when enabled.
        val visible = enabled && info?.isVerified == true
        view.visibility = if (visible) View.VISIBLE else View.GONE
        // The drawable is set only when the mark is shown.
        if (visible) view.setImageResource(R.drawable.ic_verified_16)
    }
}
