package com.vtosters.lite.data

import b.h.g.l.NotificationCenter

/**
 * The communities the current user belongs to or runs: membership (0 none, 1 member) and admin
 * level by community id. Membership changes are announced on the event bus.
 */
object Groups {

    /** Event id sent with the community id whenever a membership changes. */
    const val EVENT_MEMBERSHIP_CHANGED = 1002

    private val memberships = HashMap<Int, Int>()
    private val adminLevels = HashMap<Int, Int>()

    @JvmStatic
    fun getMembership(id: Int): Int = synchronized(this) { memberships[id] ?: 0 }

    @JvmStatic
    fun setMembership(id: Int, status: Int) {
        synchronized(this) { memberships[id] = status }
        // The event is sent after the lock is released. Admin level changes send no event.
        NotificationCenter.getInstance().sendEvent(EVENT_MEMBERSHIP_CHANGED, id, status)
    }

    @JvmStatic
    fun setAdminLevel(id: Int, level: Int) = synchronized(this) { adminLevels[id] = level }

    /**
     * A community with no level counts as 0, so not admin; any positive level counts as admin.
     */
    @JvmStatic
    fun isGroupAdmin(id: Int): Boolean = synchronized(this) { (adminLevels[id] ?: 0) > 0 }
}
