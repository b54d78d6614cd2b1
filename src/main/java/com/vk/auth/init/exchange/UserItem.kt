package com.vk.auth.init.exchange

/**
 * A saved account as the account chooser lists it.
 */
data class UserItem(val userId: Int, val name: String, val avatarUrl: String?, val notificationsCount: Int)
