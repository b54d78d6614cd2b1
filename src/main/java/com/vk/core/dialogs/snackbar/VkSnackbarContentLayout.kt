package com.vk.core.dialogs.snackbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.vk.core.util.Screen

/**
 * The row of a snackbar: icon or avatar, message and action; the start padding narrows when
 * there is an icon or avatar to show.
 */
class VkSnackbarContentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The start padding is 8 dp with an icon or avatar and 12 dp without; the other sides keep
     * their padding.
     */
    fun setShowMediaView(show: Boolean) {
        setPaddingRelative(if (show) Screen.dp(8) else Screen.dp(12), paddingTop, paddingEnd, paddingBottom)
    }
}
