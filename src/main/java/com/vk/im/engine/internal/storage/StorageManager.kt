package com.vk.im.engine.internal.storage

import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.emails.Email

/**
 * The engine's storage, in memory. A transaction holds the storage for one thread at a time.
 */
class StorageManager {

    val msgStorage = MsgStorage()

    val contacts = EntityStorage<Contact> { it.id }

    val emails = EntityStorage<Email> { it.id }

    val groups = GroupsStorage()

    /**
     * Locks on the manager itself. A nested transaction on the same thread does not block, because
     * the monitor is reentrant.
     */
    fun transaction(block: (StorageManager) -> Unit) = synchronized(this) { block(this) }
}
