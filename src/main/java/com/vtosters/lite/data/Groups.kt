package com.vtosters.lite.data

/**
 * The communities the user belongs to, with the user's admin level in each.
 */
object Groups {
    private val adminLevels = HashMap<Int, Int>()

    @JvmStatic
    fun isGroupAdmin(groupId: Int) = (synchronized(adminLevels) { adminLevels[groupId] } ?: 0) > 0

    @JvmStatic
    fun setAdminLevel(groupId: Int, level: Int) {
        synchronized(adminLevels) { adminLevels[groupId] = level }
    }
}
