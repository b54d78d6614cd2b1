/*
 * Fades the dialog's header shadow in as the NestedScrollView scrolls down.
 */
package com.vk.core.dialogs.bottomsheet

import android.view.View
import android.view.ViewGroup
import androidx.core.math.MathUtils
import androidx.core.widget.NestedScrollView

internal class ScrollAlphaListener(
        private val scrollRange: Int,
        private val dialog: ModalBottomSheetDialog,
        layoutParams: ViewGroup.LayoutParams,
        shadowView: View
) : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // For example, with scrollRange 200, scrollY 50 gives alpha 0.25, and scrollY 400 is
        // clamped to 1.
        dialog.headerShadow.alpha = MathUtils.clamp(scrollY / scrollRange.toFloat(), 0.0F, 1.0F)
    }
}
