/*
 * Ignores the emitted value: calls the optional callback with the stored id, then sets that
 * friend's status to 0 and removes it.
 */
package com.vk.common.subscribe

import com.vtosters.lite.data.Friends
import io.reactivex.functions.Consumer

internal class FriendRemoveCallbackConsumer(private val callback: ((Int) -> Unit)?, private val id: Int) :
    Consumer<Int> {

    override fun accept(integer: Int) {
        if (callback != null) {
            callback.invoke(id)
        }
        Friends.setStatus(id, 0)
        Friends.remove(id)
    }
}
