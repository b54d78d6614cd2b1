/*
 * Exercises the credentials path under Robolectric without Play Services. The configured
 * credentials manager and SmartLockHelper both report through a CredentialsCallback, which records
 * each call as one string in events so the test can assert order and count. It also checks which
 * request codes the helper claims and that removing the callback stops delivery.
 */
package com.vk.auth.t.c

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.credentials.Credential
import com.vk.auth.api.models.AuthCredentials
import com.vk.auth.credentials.CredentialsCallback
import com.vk.auth.main.AuthActivity
import com.vk.auth.main.VkAuthLibConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartLockHelperTest {

    /**
     * Credentials are recorded as username:password:interactive, and a failure as the single word
     * failure.
     */
    private val events = ArrayList<String>()
    private val callback = object : CredentialsCallback {
        override fun onCredentials(credentials: AuthCredentials, interactive: Boolean) {
            events.add("${credentials.username}:${credentials.password}:$interactive")
        }

        override fun onFailure() {
            events.add("failure")
        }
    }
    /**
     * A fresh activity is built for each test instance because SmartLockHelper is constructed from
     * it.
     */
    private val activity = Robolectric.buildActivity(AuthActivity::class.java, Intent()).setup().get()

    @Test
    fun withoutPlayServicesARequestFindsNothingAndSavingKeepsNothing() {
        val credentials = VkAuthLibConfig.current!!.credentialsManager
        credentials.saveCredentials(AuthCredentials("+79001234567", "secret"))
        credentials.requestCredentials(callback)
        credentials.deleteCredentials(AuthCredentials("+79001234567", "secret"))
        // Saving and deleting add no events, and the request adds exactly one, a failure.
        assertEquals(listOf("failure"), events)
    }

    @Test
    fun thePickedCredentialReachesEveryCallbackAndACancelledPickIsAFailure() {
        val helper = SmartLockHelper(activity)
        helper.addCallback(callback)
        val credential = Credential.Builder("+79001234567").setPassword("secret").build()
        // The picked Credential is put under the extra key the helper reads it from in the result
        // intent.
        val picked = Intent().putExtra("com.google.android.gms.credentials.Credential", credential)
        // Codes 99 and 13 are claimed by the helper and 7 is not. Only the two results with code
        // 99 add events: the picked credential, reported as non-interactive, and the cancellation,
        // reported as failure.
        assertTrue(helper.handleActivityResult(99, Activity.RESULT_OK, picked))
        assertTrue(helper.handleActivityResult(99, Activity.RESULT_CANCELED, null))
        assertTrue(helper.handleActivityResult(13, Activity.RESULT_OK, null))
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, null))
        // After removal a further cancelled result adds nothing, so events still holds exactly two
        // entries.
        helper.removeCallback(callback)
        helper.handleActivityResult(99, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("+79001234567:secret:false", "failure"), events)
    }
}
