package com.vk.auth.credentials

import com.vk.auth.api.models.AuthCredentials

/**
 * Told of stored credentials that a request found, or that there are none.
 */
interface CredentialsCallback {
    fun onCredentials(credentials: AuthCredentials, interactive: Boolean)
    fun onFailure()
}

/**
 * A store of the user's logins and passwords, such as Smart Lock.
 */
interface CredentialsManager {
    fun requestCredentials(callback: CredentialsCallback?)
    fun saveCredentials(credentials: AuthCredentials)
    fun deleteCredentials(credentials: AuthCredentials)
    fun addCallback(callback: CredentialsCallback)
    fun removeCallback(callback: CredentialsCallback)
}

/**
 * The store where there is none (no Play Services): a request finds nothing, saving keeps nothing.
 */
object UnavailableCredentialsManager : CredentialsManager {
    /**
     * Fails at once, on the caller's thread, so a request never waits.
     */
    override fun requestCredentials(callback: CredentialsCallback?) {
        callback?.onFailure()
    }

    override fun saveCredentials(credentials: AuthCredentials) = Unit
    override fun deleteCredentials(credentials: AuthCredentials) = Unit
    /**
     * Callbacks are not kept, so onFailure reaches only the one passed to requestCredentials.
     */
    override fun addCallback(callback: CredentialsCallback) = Unit
    override fun removeCallback(callback: CredentialsCallback) = Unit
}
