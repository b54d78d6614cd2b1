package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The sheet behaviour that a [CustomisableBottomSheetDialog] puts on its sheet; a controller may
 * supply its own subclass.
 */
open class CustomisableBottomSheetBehavior<V : View>(context: Context) : BottomSheetBehavior<V>(context, null) {

    /** Told of the sheet's slides and state changes. */
    abstract class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback()
}
