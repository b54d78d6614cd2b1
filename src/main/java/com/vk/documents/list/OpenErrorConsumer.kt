/*
 * Turns any Rx error into OpenCallback.onError and discards the throwable's details.
 */
package com.vk.documents.list

import com.vk.common.links.OpenCallback
import io.reactivex.functions.Consumer

internal class OpenErrorConsumer(private val callback: OpenCallback?) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        onError(t)
    }

    fun onError(e: Throwable) {
        callback?.onError()
    }
}
