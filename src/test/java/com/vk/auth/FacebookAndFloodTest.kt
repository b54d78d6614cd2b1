/*
 * Checks two parts of sign-in under Robolectric. Launching MainActivity must forward to
 * AuthActivity, whose landing screen shows continue_btn and hides login_via_fb_button, and a tap
 * on that hidden button must still show the generic auth error toast. FloodErrorFallback must turn
 * an execution error into an SmsWait state or pass it on, depending on the code state it was built
 * with and the error code.
 */
package com.vk.auth

import android.os.Looper
import android.view.View
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.landing.AuthLandingFragment
import com.vk.auth.main.AuthActivity
import com.vk.auth.verification.base.CodeState
import com.vk.auth.verification.sms.FloodErrorFallback
import com.vtosters.lite.MainActivity
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FacebookAndFloodTest {

    @Test
    fun theLandingOffersThePhoneAndHidesFacebookWhoseTapReportsAnError() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // AuthActivity is built from the intent MainActivity started during setup, so this line
        // fails if the launcher starts no activity.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Fragment transactions are posted to the main looper, and idling runs them before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(auth.supportFragmentManager.findFragmentById(DefaultAuthActivity.CONTAINER_ID) is AuthLandingFragment)
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.continue_btn).visibility)
        val facebook = auth.findViewById<View>(R.id.login_via_fb_button)
        assertEquals(View.GONE, facebook.visibility)
        // performClick reaches the listener even though the view is GONE.
        facebook.performClick()
        assertEquals(auth.getString(R.string.vk_auth_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFloodErrorAfterTheAppWaitFallsBackToAnSmsWaitAndOtherErrorsPassOn() {
        // The state that follows an AppWait is the one for which the flood error must become an
        // SmsWait emission.
        val afterApp = CodeState.AppWait(0, 1000).nextState()
        val flood = VKApiExecutionException(1112, "auth.validatePhone", false, "flood")
        val fallback = Observable.wrap(FloodErrorFallback(afterApp).apply(flood)).test()
        assertTrue(fallback.values().single() is CodeState.SmsWait)
        // Built around a NotReceive state instead, the same flood error is re-emitted unchanged.
        Observable.wrap(FloodErrorFallback(CodeState.NotReceive(1)).apply(flood)).test().assertError(flood)
        val other = VKApiExecutionException(1110, "auth.validatePhone", false, "wrong code")
        // A different error code passes on unchanged even after the app wait.
        Observable.wrap(FloodErrorFallback(afterApp).apply(other)).test().assertError(other)
    }
}
