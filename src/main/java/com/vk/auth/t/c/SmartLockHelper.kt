/*
 * Connects the Google Play services Credentials API to the app's CredentialsManager interface,
 * converting between Credential and AuthCredentials through CredentialsHelper. A request that
 * succeeds without UI goes straight to the caller's callback with interactive = true. When Play
 * services asks for a resolution, a system dialog is launched with the read request code. Its
 * outcome arrives later through handleActivityResult, which notifies every registered callback
 * with interactive = false. Saves follow the same pattern with the write request code but only log
 * their outcome. The owning activity must forward onActivityResult here for resolutions to
 * complete.
 */
package com.vk.auth.t.c

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.vk.auth.api.models.AuthCredentials
import com.vk.auth.credentials.CredentialsCallback
import com.vk.auth.credentials.CredentialsManager
import com.vk.log.L

internal class SmartLockHelper(
    val activity: Activity,
    private val accountTypes: Array<String>? = null
) : CredentialsManager {

    /**
     * Created once in init with forceEnableSaveDialog set on the options.
     */
    private val client: CredentialsClient
    /**
     * Because this is a set, adding the same callback twice registers it once. These listeners
     * receive only results of resolution dialogs, not of direct requests.
     */
    private val callbacks = mutableSetOf<CredentialsCallback>()

    init {
        val signInOptions = CredentialsOptions.Builder().run {
            forceEnableSaveDialog()
            build()
        }

        client = Credentials.getClient(activity, signInOptions)
    }

    /**
     * Called only for failed requests. A resolvable error launches a dialog and leaves the outcome
     * to handleActivityResult, while every other error reports failure to the given callback at
     * once.
     */
    private fun handleRequestResult(task: Task<CredentialRequestResponse>, callback: CredentialsCallback?) {
        val e = task.exception
        if (e is ResolvableApiException) {
            try {
                e.startResolutionForResult(activity, RC_SMART_LOCK_READ)
            } catch (ex: Throwable) {
                L.error("Smart lock: resolving result failed with exception", ex)
                callback?.onFailure()
            }
        } else if (e is ApiException) {
            L.error("Smart lock: the user must create an account or sign in manually", e)
            callback?.onFailure()
        } else {
            L.error("Smart lock: resolving result failed", (e ?: ""))
            callback?.onFailure()
        }
    }

    override fun deleteCredentials(credentials: AuthCredentials) {
        client.delete(CredentialsHelper.toCredential(credentials))
            .addOnCompleteListener { }
    }

    override fun addCallback(callback: CredentialsCallback) {
        callbacks.add(callback)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            RC_SMART_LOCK_READ -> {
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK but no credential extra, no callback is notified at all.
                    val credential = data?.getParcelableExtra<Credential>(
                        "com.google.android.gms.credentials.Credential"
                    )

                    if (credential != null) {
                        val authCredentials = CredentialsHelper.fromCredential(credential)
                        callbacks.forEach {
                            it.onCredentials(authCredentials, interactive = false)
                        }
                    }
                } else {
                    L.error("Smart lock: credential read resolution failed")
                    callbacks.forEach {
                        it.onFailure()
                    }
                }
                // Returns true for both of its own request codes so the activity stops passing
                // them on, and false for any other code.
                return true
            }
            RC_SMART_LOCK_WRITE -> {
                if (resultCode == Activity.RESULT_OK) {
                    L.debug("Smart lock: credential save finished with success")
                } else {
                    L.error("Smart lock: credential save resolution failed")
                }
                return true
            }
            else -> return false
        }
    }

    override fun saveCredentials(credentials: AuthCredentials) {
        client.save(CredentialsHelper.toCredential(credentials)).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                L.debug("Smart lock: credential save finished with success")
            } else {
                val e = task.exception
                // A resolvable save error opens a dialog whose result comes back with the write
                // code and is only logged.
                if (e is ResolvableApiException) {
                    try {
                        e.startResolutionForResult(activity, RC_SMART_LOCK_WRITE)
                    } catch (e: Throwable) {
                        L.error("Smart lock: resolution for saving failed with exception", e)
                    }
                } else {
                    L.error("Smart lock: saving failed", (e ?: ""))
                }
            }
        }
    }

    override fun requestCredentials(callback: CredentialsCallback?) {
        val credentialRequest = CredentialRequest.Builder().run {
            setPasswordLoginSupported(true)
            // Account types are added only when they were supplied at construction.
            if (accountTypes != null) {
                setAccountTypes(*accountTypes)
            }
            build()
        }

        client.request(credentialRequest)
            .addOnCompleteListener { task: Task<CredentialRequestResponse> ->
                if (task.isSuccessful) {
                    // On direct success only the passed callback is told, not the registered set.
                    val authCredentials = CredentialsHelper.fromCredential(task.result!!.credential)
                    callback?.onCredentials(authCredentials, interactive = true)
                } else {
                    handleRequestResult(task, callback)
                }
            }
    }

    override fun removeCallback(callback: CredentialsCallback) {
        callbacks.remove(callback)
    }

    companion object {
        private const val RC_SMART_LOCK_READ = 99
        private const val RC_SMART_LOCK_WRITE = 13
    }
}
