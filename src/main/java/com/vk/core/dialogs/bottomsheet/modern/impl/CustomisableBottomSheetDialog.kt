package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom-sheet dialog whose sheet moves with the given behaviour instead of the default one.
 */
class CustomisableBottomSheetDialog(
    context: Context,
    theme: Int,
    behavior: CustomisableBottomSheetBehavior<FrameLayout>?
) : BottomSheetDialog(context, theme) {

    /**
     * Set in the constructor, so getBehavior never returns null, even before onCreate.
     */
    private val sheetBehavior = behavior ?: CustomisableBottomSheetBehavior(context)

    override fun getBehavior(): CustomisableBottomSheetBehavior<FrameLayout> = sheetBehavior

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate; update() does nothing while the sheet view is missing.
        update()
    }

    /** Puts the behaviour on the sheet again and lays the sheet out anew. */
    fun update() {
        // Returns without change until the dialog holds its design_bottom_sheet view.
        val sheet = findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return
        val params = sheet.layoutParams as CoordinatorLayout.LayoutParams
        // The behaviour is replaced only when it differs, so repeated update() calls keep the
        // attached one.
        if (params.behavior !== sheetBehavior) {
            // The sheet must be hideable for a swipe down to dismiss the dialog.
            sheetBehavior.isHideable = true
            params.behavior = sheetBehavior
        }
        sheet.requestLayout()
    }
}
