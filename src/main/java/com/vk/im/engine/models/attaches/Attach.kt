package com.vk.im.engine.models.attaches

/**
 * Anything attached to a message. An attach that came from the server keeps its server id as its
 * local id, so a fresh copy of a message matches the stored one.
 */
interface Attach {
    /**
     * Used to find an attach again within a message and its forwards.
     */
    val localId: Int
}
