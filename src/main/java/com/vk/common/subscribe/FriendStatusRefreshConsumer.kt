/*
 * Same as FriendStatusConsumer: each emitted value becomes the fixed id's status via
 * SubscribeHelper.toStatus.
 */
package com.vk.common.subscribe

import com.vtosters.lite.data.Friends
import io.reactivex.functions.Consumer

internal class FriendStatusRefreshConsumer(private val id: Int) : Consumer<Int> {

    override fun accept(integer: Int) {
        Friends.setStatus(id, SubscribeHelper.toStatus(integer))
    }
}
