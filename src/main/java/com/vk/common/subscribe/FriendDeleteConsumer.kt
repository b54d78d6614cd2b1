/*
 * Ignores the emitted value and removes the stored id from Friends.
 */
package com.vk.common.subscribe

import com.vtosters.lite.data.Friends
import io.reactivex.functions.Consumer

internal class FriendDeleteConsumer(private val id: Int) : Consumer<Int> {

    override fun accept(integer: Int) {
        Friends.remove(id)
    }
}
