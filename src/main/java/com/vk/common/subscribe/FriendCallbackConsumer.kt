/*
 * On each emitted value, calls the optional callback with the stored id, then sets that friend's
 * status from SubscribeHelper.toStatus(value).
 */
package com.vk.common.subscribe

import com.vtosters.lite.data.Friends
import io.reactivex.functions.Consumer

internal class FriendCallbackConsumer(private val callback: ((Int) -> Unit)?, private val id: Int) :
    Consumer<Int> {

    override fun accept(integer: Int) {
        if (callback != null) {
            callback.invoke(id)
        }
        Friends.setStatus(id, SubscribeHelper.toStatus(integer))
    }
}
