package com.vk.core.dialogs.bottomsheet.modal.controller

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetBehavior

/**
 * Says what a customisable bottom sheet shows and how it behaves: its view, theme, behaviour,
 * cancelability and the listeners of its events.
 */
abstract class ModalBottomSheetController {
    /**
     * With 0, BottomSheetDialog falls back to the theme it resolves from the context.
     */
    open var theme: Int = 0
    /**
     * When this is null, CustomisableBottomSheetDialog makes a plain
     * CustomisableBottomSheetBehavior of its own.
     */
    open var behavior: CustomisableBottomSheetBehavior<FrameLayout>? = null
    open var isCancelable: Boolean = true
    open var isDismissOnPause: Boolean = false
    open var onKeyListener: DialogInterface.OnKeyListener? = null
    open var onDismissListener: DialogInterface.OnDismissListener? = null
    open var onCancelListener: DialogInterface.OnCancelListener? = null
    open var configurationChangedListener: ((Configuration) -> Unit)? = null
    open var sheetCallback: SheetCallback? = null

    /**
     * [sheet] is passed so the view can later call close(), expand() or updateDialog() on it. A
     * null return is allowed.
     */
    abstract fun createView(
        sheet: CustomisableModalBottomSheet,
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    /** Told of the sheet's slides and state changes. */
    interface SheetCallback {
        // Both methods default to doing nothing, so an implementer overrides only the events it
        // needs.
        fun onSlide(dialog: DialogInterface, bottomSheet: View, slideOffset: Float) = Unit

        fun onStateChanged(dialog: DialogInterface, bottomSheet: View, newState: Int) = Unit
    }
}
