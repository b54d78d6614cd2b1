/*
 * Closes the dialog it wraps whenever it receives any FaveTag value.
 */
package com.vk.fave.dialogs

import android.content.DialogInterface

import com.vk.fave.entities.FaveTag

import io.reactivex.functions.Consumer

internal class DismissOnTagConsumer<T>(private val dialog: DialogInterface) : Consumer<FaveTag> {
    override fun accept(t: FaveTag) = dialog.dismiss()

}
