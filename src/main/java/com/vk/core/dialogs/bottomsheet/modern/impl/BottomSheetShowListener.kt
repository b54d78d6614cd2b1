/*
 * When the dialog appears, this listener makes the sheet container's background transparent and
 * pins the sheet open if the fragment is not cancelable. It then installs a callback and gives the
 * behavior to the fragment. The nested callback forwards slide and state events to the fragment's
 * controller, and cancels the dialog once the sheet reaches the hidden state.
 */
package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetShowListener(
    private val dialog: CustomisableBottomSheetDialog,
    private val fragment: CustomisableBottomSheetFragment
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // The cast assumes this listener is only attached to a CustomisableBottomSheetDialog; any
        // other dialog throws ClassCastException here.
        val bottomSheet = (di as CustomisableBottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundResource(android.R.color.transparent)
        val behavior = di.behavior
        // A non-cancelable sheet stays fully open and cannot be hidden
        if (!fragment.isCancelable) {
            behavior.setPeekHeight(Int.MAX_VALUE)
            behavior.setHideable(false)
        }
        dialog.behavior.setBottomSheetCallback(SheetCallback(di, this))
        // Replaces whatever behavior the fragment held, so the fragment's expand() drives the
        // sheet that is actually showing.
        fragment.behavior = behavior
    }

    class SheetCallback(
        private val dialog: CustomisableBottomSheetDialog,
        private val listener: BottomSheetShowListener
    ) : CustomisableBottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            listener.fragment.controller?.sheetCallback?.onSlide(dialog, bottomSheet, slideOffset)
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // The controller sees the new state before the dialog is cancelled, so it is told
            // about STATE_HIDDEN first.
            listener.fragment.controller?.sheetCallback?.onStateChanged(dialog, bottomSheet, newState)
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                // Hiding the sheet, for example by swiping it down, goes through cancel(), so the
                // fragment's onCancel and its controller's cancel listener both run.
                dialog.cancel()
            }
        }
    }
}
