package com.vtosters.lite.data

import b.h.g.l.NotificationCenter
import com.vk.dto.user.UserProfile
import java.util.ArrayList

/**
 * The current user's friends as the app knows them: each user's friend status
 * (0 none, 1 request sent, 2 request received, 3 friends). Changes are announced on the event bus.
 */
object Friends {

    /** Event id sent with the user id whenever a status changes. */
    const val EVENT_STATUS_CHANGED = 1001

    /**
     * Guarded by this object's lock, like profiles.
     */
    private val statuses = HashMap<Int, Int>()
    private val profiles = LinkedHashMap<Int, UserProfile>()

    /** Told the users of a request once they are known. */
    interface FriendsLoadListener {
        fun onUsersLoaded(users: ArrayList<UserProfile>?)
    }

    @JvmStatic
    fun getStatus(id: Int): Int = synchronized(this) { statuses[id] ?: 0 }

    @JvmStatic
    fun setStatus(id: Int, status: Int) {
        synchronized(this) { statuses[id] = status }
        // The event is sent after the lock is released, so handlers never run while it is held.
        NotificationCenter.getInstance().sendEvent(EVENT_STATUS_CHANGED, id, status)
    }

    @JvmStatic
    fun add(profile: UserProfile) {
        synchronized(this) { profiles[profile.uid] = profile }
        // Adding a profile always marks that user as friends (3).
        setStatus(profile.uid, 3)
    }

    @JvmStatic
    fun remove(id: Int) {
        synchronized(this) { profiles.remove(id) }
        // Only a friends status is reset. A pending request status is kept.
        if (getStatus(id) == 3) setStatus(id, 0)
    }

    @JvmStatic
    fun getFriends(): List<UserProfile> = synchronized(this) { ArrayList(profiles.values) }

    /** Tells [listener] the known friends among [ids]. */
    @JvmStatic
    fun getUsers(ids: Collection<Int>, listener: FriendsLoadListener) {
        // Unknown ids are skipped, so the list can be shorter than ids. The listener is called
        // before this returns.
        listener.onUsersLoaded(ArrayList(synchronized(this) { ids.mapNotNull { profiles[it] } }))
    }
}
