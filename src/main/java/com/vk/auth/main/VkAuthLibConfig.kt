package com.vk.auth.main

import android.os.Bundle
import com.vk.auth.api.models.AuthResult
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.credentials.CredentialsManager
import com.vk.auth.credentials.UnavailableCredentialsManager
import com.vk.auth.t.c.SmartLockHelper
import com.vk.auth.verification.sms.UnavailableSmsRetrieverClient

/**
 * What one sign-in screen runs on: the models, the router, the saved accounts and the Play
 * Services helpers, or their unavailable forms where Play Services is absent.
 */
class VkAuthLibConfig(val activity: DefaultAuthActivity<*>, val startTime: Int, savedInstanceState: Bundle?) {

    val signUpModel = SignUpModel()
    val router = VkSignUpRouter(activity)
    val usersStore = UsersStore

    /**
     * It is lazy, so the credentials manager builds it only when Play Services is available.
     */
    internal val smartLockHelper by lazy { SmartLockHelper(activity) }

    /**
     * This is checked once, when the config is made, so a later install or update of Play Services
     * is not seen by this screen.
     */
    private val playServicesAvailable =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS

    val credentialsManager: CredentialsManager
        get() = if (playServicesAvailable) smartLockHelper else UnavailableCredentialsManager

    fun smsClient(): SmsRetrieverClient =
        if (playServicesAvailable) SmsRetriever.getClient(activity) else UnavailableSmsRetrieverClient(activity)

    init {
        // Each new config replaces the previous one. Callers that use current!! throw until a
        // config has been made.
        current = this
    }

    companion object {
        /** The config of the sign-in screen shown last; presenters read it. */
        var current: VkAuthLibConfig? = null
    }
}

/**
 * The sign-in screen's owner: told when an account is signed in, and after a sign-up.
 */
interface AuthCallback {
    fun openSocialGraph()
    fun onAuthResult(authResult: AuthResult)
}
