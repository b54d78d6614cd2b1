package com.vk.im.engine.internal

/**
 * Checks of ids before they reach storage or the server.
 */
object Validation {

    /**
     * Only positive ids pass; zero and negative ids are rejected.
     */
    fun isValidGroupId(groupId: Int): Boolean = groupId > 0
}
