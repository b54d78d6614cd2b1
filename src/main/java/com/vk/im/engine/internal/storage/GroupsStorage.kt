package com.vk.im.engine.internal.storage

import android.util.SparseArray
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.groups.GroupCanSendToMePending

/**
 * Communities, and the user's changes to whether they may message the user that the server has
 * not confirmed yet.
 */
class GroupsStorage : EntityStorage<Group>({ it.id }) {

    // At most one pending choice per community; a newer put replaces the older one.
    private val canSendToMePending = SparseArray<GroupCanSendToMePending>()

    fun putCanSendToMePending(pending: GroupCanSendToMePending) = synchronized(canSendToMePending) {
        canSendToMePending.put(pending.groupId, pending)
    }

    fun getCanSendToMePending(groupId: Int): GroupCanSendToMePending? = synchronized(canSendToMePending) {
        canSendToMePending.get(groupId)
    }

    // Removing a community with nothing pending does nothing.
    fun removeCanSendToMePending(groupId: Int) = synchronized(canSendToMePending) {
        canSendToMePending.remove(groupId)
    }
}
