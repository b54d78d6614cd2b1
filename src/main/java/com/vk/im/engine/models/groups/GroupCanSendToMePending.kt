package com.vk.im.engine.models.groups

/**
 * The user's choice whether a community may message them, kept until the server confirms it.
 */
data class GroupCanSendToMePending(val groupId: Int, val canSendAnyToMe: Boolean)
