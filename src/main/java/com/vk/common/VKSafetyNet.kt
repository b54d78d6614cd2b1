/*
 * Runs a Google Play SafetyNet attestation synchronously. requestAttestation checks Play services,
 * reads the API key from manifest meta-data and starts the attest task with a fresh random nonce.
 * It then blocks on a shared lock until a listener stores an outcome and notifies it, or until 10
 * seconds pass.
 */
package com.vk.common

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.vk.core.network.TimeProvider
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import java.io.IOException
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicReference

object VKSafetyNet {

    /**
     * Returns null when the package lookup fails, and requestAttestation turns that null into an
     * IOException.
     */
    private fun readApiSecret(context: Context): String? {
        try {
            val info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            // The secret is read from the application's meta-data
            return info.metaData.getString("com.vk.safetynet.API_SECRET", null)
        } catch (e: PackageManager.NameNotFoundException) {
            L.e("can't get key $e")
        }

        return null
    }

    /**
     * The same nonce is sent to SafetyNet and returned in the Triple.
     */
    private fun generateNonce(): ByteArray {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes
    }

    /**
     * Blocks the calling thread. Task listeners added without an executor run on the main thread,
     * so a call made from the main thread keeps them from running until the wait ends.
     */
    fun requestAttestation(): Triple<String, ByteArray, Long> {
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.context) == ConnectionResult.SUCCESS) {
            val apiSecret = readApiSecret(AppContextHolder.context) ?: throw IOException("SafetyNet unavailable")
            val result = AtomicReference<Any?>()
            val error = AtomicReference<Any?>()
            val all = Object()
            val nonce = generateNonce()
            val task = SafetyNet.getClient(AppContextHolder.context).attest(nonce, apiSecret)
            task.addOnSuccessListener(AttestationSuccessListener(result, all))
            task.addOnFailureListener(AttestationFailureListener(error, all))
            // The references are read after the wait either way, so a result stored before the
            // wait began is still used, but only after the full timeout.
            synchronized(all) { all.wait(10000) }

            // Success is checked first; the Triple holds the JWS string, the nonce and the current
            // time from TimeProvider.
            if (result.get() != null) {
                val r = result.get() as SafetyNetApi.AttestationResponse
                Triple(r.jwsResult, nonce, TimeProvider.now())
            } else if (error.get() != null) {
                val throwable : Throwable = error.get() as Throwable
                throw (throwable)
            } else {
                // Neither listener stored anything within the timeout.
                throw IOException("Can't cat result from SafetyNet")
            }
        } else {
            throw IOException("SafetyNet unavailable")
        }
    }

    private class AttestationSuccessListener internal
    constructor(private val reference: AtomicReference<Any?>, private val lock: Object) : OnSuccessListener<SafetyNetApi.AttestationResponse> {

        // The response is stored before notifying, so the waiter finds it set once woken.
        override fun onSuccess(result: SafetyNetApi.AttestationResponse) {
            reference.set(result)
            synchronized(lock) { lock.notifyAll() }
        }
    }

    private class AttestationFailureListener internal
    constructor(private val reference: AtomicReference<Any?>, private val lock: Object) : OnFailureListener {

        override fun onFailure(e: Exception) {
            reference.set(e)
            synchronized(lock) { lock.notifyAll() }
        }
    }
}
