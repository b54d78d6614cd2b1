package com.vk.im.engine.models.users

/**
 * A user profile as the engine keeps it.
 */
data class User(val id: Int, val firstName: String, val lastName: String)
