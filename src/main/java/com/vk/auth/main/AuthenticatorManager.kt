package com.vk.auth.main

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.vtosters.lite.auth.VKAccountManager

/**
 * Answers the system's "add account" request that opened the sign-in screen: with the signed-in
 * account, or as cancelled when the screen closes without one.
 */
class AuthenticatorManager(private val activity: Activity) {

    private var response: AccountAuthenticatorResponse? = null

    /**
     * This keeps the response of the request that opened this screen. It is null when the activity
     * was started directly, and then every answer does nothing.
     */
    fun handleIntent(intent: Intent): Boolean {
        response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        return true
    }

    /** Answers with the account now signed in. */
    fun clear() {
        response?.onResult(Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, VKAccountManager.getCurrent().name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, activity.packageName)
        })
        // The response is cleared after answering, so a later stop() cannot answer the same
        // request again as cancelled.
        response = null
    }

    fun stop() {
        response?.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
        response = null
    }

    fun destroy() = stop()
}
