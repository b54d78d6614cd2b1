package com.vk.attachpicker.stickers

import com.vtosters.lite.R

/**
 * What the editor's sticker dialogs share.
 */
object StickerDialogUtils {

    /** Full screen over the editor, or with the system bars when [forceSystemTheme]. */
    @JvmStatic
    fun getDialogTheme(forceSystemTheme: Boolean) = if (forceSystemTheme) R.style.StickerDialog_System else R.style.StickerDialog
}
