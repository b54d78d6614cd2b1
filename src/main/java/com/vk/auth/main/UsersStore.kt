package com.vk.auth.main

import com.vk.auth.init.exchange.UserItem
import com.vtosters.lite.auth.VKAccountManager

/**
 * The accounts signed in on this device before, which the user may switch to or forget.
 */
object UsersStore {

    /**
     * The list is rebuilt from the account manager on each call, with 0 as the last value for
     * every account.
     */
    fun users(): List<UserItem> = VKAccountManager.savedAccounts().map { UserItem(it.uid, it.name, it.avatarUrl, 0) }

    fun remove(user: UserItem) = VKAccountManager.remove(user.userId)
}
