package com.vk.core.dialogs.bottomsheet

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Opens a sheet at its content's full height and lets it close in one swipe, skipping the half
 * state.
 */
open class ContentSnapStrategyImpl {
    open fun snap(behavior: BottomSheetBehavior<*>) {
        // skipCollapsed is set before expanding, so dragging the sheet down hides it instead of
        // stopping half open.
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
