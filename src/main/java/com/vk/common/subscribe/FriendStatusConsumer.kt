/*
 * Each emitted value is converted by SubscribeHelper.toStatus and stored as the status of the
 * fixed id.
 */
package com.vk.common.subscribe

import com.vtosters.lite.data.Friends
import io.reactivex.functions.Consumer

internal class FriendStatusConsumer constructor(private val id: Int) : Consumer<Int> {

    override fun accept(integer: Int) {
        Friends.setStatus(id, SubscribeHelper.toStatus(integer))
    }
}
