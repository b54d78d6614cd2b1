package com.vk.im.engine.models.groups

/**
 * A community as stored, with the time it was last loaded from the server.
 */
data class Group(val id: Int, val name: String, val canSendAnyToMe: Boolean, val syncTime: Long)
