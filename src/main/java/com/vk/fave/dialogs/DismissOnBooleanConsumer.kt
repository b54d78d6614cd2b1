/*
 * Closes the dialog it wraps whenever it receives any Boolean value.
 */
package com.vk.fave.dialogs

import android.content.DialogInterface

import io.reactivex.functions.Consumer

internal class DismissOnBooleanConsumer<T>(private val dialog: DialogInterface) : Consumer<Boolean> {
    override fun accept(t: Boolean) = dialog.dismiss()

}
