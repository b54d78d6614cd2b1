package com.vk.core.dialogs.bottomsheet

import androidx.annotation.DrawableRes

/**
 * One row of a [ModalBottomSheetMenu]: an id for the handler, an icon (0 for none) and a text.
 */
class MenuBottomSheetAction(val id: Int, @DrawableRes val icon: Int, val text: CharSequence)
