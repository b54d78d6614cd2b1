package com.vk.newsfeed.controllers

import b.h.g.l.NotificationCenter

/**
 * The feeds' events: an entry removed (100) or changed (102), told to every open feed.
 */
object NewsfeedController {

    const val ENTRY_REMOVED = 100
    const val ENTRY_CHANGED = 102

    @JvmStatic
    fun notificationCenter(): NotificationCenter = NotificationCenter.getInstance()

    @JvmStatic
    fun events() = this

    fun fire(eventId: Int, data: Any?) = notificationCenter().sendEvent(eventId, data)
}
