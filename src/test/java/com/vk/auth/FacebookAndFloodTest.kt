package com.vk.auth

import android.content.Intent
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.base.AuthView
import com.vk.auth.base.FacebookAuthPresenter
import com.vk.auth.main.AuthActivity
import com.vk.auth.main.AuthStatSender
import com.vk.auth.verification.base.CodeState
import com.vk.auth.verification.sms.FloodErrorFallback
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookAndFloodTest {

    @Test
    fun facebookSignInIsUnavailableAndATapReportsAnError() {
        val activity = Robolectric.buildActivity(AuthActivity::class.java, Intent()).setup().get()
        val errors = ArrayList<String>()
        val presenter = object : FacebookAuthPresenter<AuthView>() {
            override val screen = AuthStatSender.Screen.PHONE
        }
        presenter.attachView(object : AuthView {
            override fun showProgress(progress: Boolean) = Unit
            override fun showErrorMessage(message: String) { errors.add(message) }
            override fun showErrorToast(message: String) = Unit
            override fun showDialog(title: String, message: String, button: String, onClick: () -> Unit) = Unit
        })
        assertFalse(presenter.isFacebookLoginAvailable(activity))
        presenter.loginWithFacebook(activity.supportFragmentManager.fragments.first())
        assertEquals(listOf(activity.getString(R.string.vk_auth_error)), errors)
    }

    @Test
    fun aFloodErrorAfterTheAppWaitFallsBackToAnSmsWaitAndOtherErrorsPassOn() {
        val afterApp = CodeState.AppWait(0, 1000).nextState()
        val flood = VKApiExecutionException(1112, "auth.validatePhone", false, "flood")
        val fallback = Observable.wrap(FloodErrorFallback(afterApp).apply(flood)).test()
        assertTrue(fallback.values().single() is CodeState.SmsWait)
        Observable.wrap(FloodErrorFallback(CodeState.NotReceive(1)).apply(flood)).test().assertError(flood)
        val other = VKApiExecutionException(1110, "auth.validatePhone", false, "wrong code")
        Observable.wrap(FloodErrorFallback(afterApp).apply(other)).test().assertError(other)
    }
}
