/*
 * Whatever Boolean arrives, calls the optional callback with id, then sets membership 1 under the
 * negated id, -id.
 */
package com.vk.common.subscribe

import com.vtosters.lite.data.Groups
import io.reactivex.functions.Consumer

internal class GroupJoinConsumer constructor(private val callback: ((Int) -> Unit)?, private val id: Int) :
    Consumer<Boolean> {

    override fun accept(subscribed: Boolean) {
        if (callback != null) {
            callback.invoke(id)
        }
        Groups.setMembership(-id, 1)
    }
}
