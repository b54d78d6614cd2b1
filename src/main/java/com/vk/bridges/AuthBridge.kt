package com.vk.bridges

/** The signed-in account as the music player sees it. */
interface AuthBridgeAccount {
    fun getUserId(): Int
    fun getUserSettings(): MusicAccountSettings
    /**
     * Accounts that give no name read as an empty string.
     */
    fun getUserName(): String = ""
}

/** The account's music limits: background listening minutes and whether they apply. */
class MusicAccountSettings(
    private val backgroundListenLimitMinutes: Int,
    private val musicRestricted: Boolean,
    private val musicSubscription: Boolean
) {
    fun getBackgroundListenLimitMinutes() = backgroundListenLimitMinutes

    /**
     * A subscription lifts the restriction, so restricted with a subscription reads as not
     * restricted.
     */
    fun isMusicRestricted() = musicRestricted && !musicSubscription

    fun hasMusicSubscription() = musicSubscription
}

/** Gives the player the current account: the app sets [account] to its account manager. */
object AuthBridge : AuthBridgeAccount {

    /**
     * This is the default until the app sets it: user id 0, a 30-minute limit, and no restriction.
     */
    @Volatile
    var account: AuthBridgeAccount = object : AuthBridgeAccount {
        override fun getUserId() = 0
        override fun getUserSettings() = MusicAccountSettings(30, false, false)
    }

    fun get() = account

    override fun getUserId() = account.getUserId()

    override fun getUserSettings() = account.getUserSettings()

    override fun getUserName() = account.getUserName()
}
