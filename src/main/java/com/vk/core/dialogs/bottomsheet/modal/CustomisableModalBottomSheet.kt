package com.vk.core.dialogs.bottomsheet.modal

import com.vk.core.dialogs.bottomsheet.modal.controller.ModalBottomSheetController

/**
 * A bottom sheet that a [ModalBottomSheetController] sets up and that the controller can drive.
 */
interface CustomisableModalBottomSheet {
    /**
     * May return null, and callers must then do without a controller.
     */
    fun getSheetController(): ModalBottomSheetController?

    fun updateDialog()

    fun close()

    fun expand()
}
