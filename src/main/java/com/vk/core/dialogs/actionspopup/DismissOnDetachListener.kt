/*
 * Dismisses the given popup once the anchor view leaves its window, unregistering itself first so
 * it fires only once.
 */
package com.vk.core.dialogs.actionspopup

import android.view.View

internal class DismissOnDetachListener(
    private val anchor: View,
    private val popupWindow: PopupWindowImplementation
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        anchor.removeOnAttachStateChangeListener(this)
        popupWindow.dismiss()
    }
}
