/*
 * Hosts a customisable bottom-sheet dialog whose theme, behavior, content view and listeners come
 * from an optional ModalBottomSheetController. onCreateDialog builds the dialog, applies the
 * cancelable flag, attaches BottomSheetShowListener and routes key events. Pause, configuration
 * change, dismiss and cancel events are passed on to the controller. With no controller, the theme
 * is 0, the sheet is not cancelable and onCreateView returns no view.
 */
package com.vk.core.dialogs.bottomsheet.modern.impl

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modal.controller.ModalBottomSheetController
import com.vk.core.fragments.FragmentImpl

class CustomisableBottomSheetFragment : FragmentImpl(), CustomisableModalBottomSheet {
    /**
     * Must be assigned before onCreateDialog runs, because the theme, behavior and cancelable flag
     * are read only once, at that point.
     */
    var controller: ModalBottomSheetController? = null
    /**
     * Null until onCreateDialog runs, so expand() does nothing before then.
     */
    internal var behavior: CustomisableBottomSheetBehavior<FrameLayout>? = null

    override fun onPause() {
        super.onPause()
        // A null controller counts as false, so the sheet stays open across a pause.
        if (controller?.isDismissOnPause == true) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A theme of 0 means the fragment's own context is used without wrapping.
        val theme = controller?.theme ?: 0
        // context!! throws if the fragment is not attached.
        val ctx = if (theme == 0) context!! else ContextThemeWrapper(context, theme)
        behavior = controller?.behavior ?: CustomisableBottomSheetBehavior<FrameLayout>(ctx)
        return CustomisableBottomSheetDialog(ctx, theme, behavior).apply {
            setCancelable(controller?.isCancelable ?: false)
            // The fragment flag is set as well because BottomSheetShowListener reads
            // fragment.isCancelable to decide whether to pin the sheet open.
            this@CustomisableBottomSheetFragment.isCancelable = controller?.isCancelable ?: false
            setOnShowListener(BottomSheetShowListener(this@apply, this@CustomisableBottomSheetFragment))
            setOnKeyListener { di, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // The controller gets the first chance at every key press, and returning true
                    // consumes the event before the back-key handling below.
                    if (controller?.onKeyListener?.onKey(di, keyCode, event) == true) {
                        return@setOnKeyListener true
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back goes through close(), which dismisses rather than cancels, so the
                        // cancel listeners are not called. This happens even when the sheet is not
                        // cancelable.
                        close()
                        return@setOnKeyListener true
                    }
                }
                false
            }
            // Dismiss a dialog recreated from saved state
            if (savedInstanceState != null) {
                // The dismissal is posted to the main thread 100 ms later instead of being done
                // while the dialog is still being created.
                Handler(Looper.getMainLooper()).postDelayed({ dismissAllowingStateLoss() }, 100)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        controller?.createView(this, inflater, container, savedInstanceState)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller?.configurationChangedListener?.invoke(newConfig)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        controller?.onDismissListener?.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        controller?.onCancelListener?.onCancel(dialog)
    }

    override fun getSheetController(): ModalBottomSheetController? = controller

    override fun updateDialog() {
        (dialog as? CustomisableBottomSheetDialog)?.update()
    }

    override fun close() {
        dismiss()
    }

    override fun expand() {
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
