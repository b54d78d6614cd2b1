/*
 * Drives the sign-in screens inside the activity's fragment container. Each screen replaces the
 * current one through show, and every screen after the first goes on the back stack, so
 * returnToStart can pop back to the first. The steps pass what they learn forward through the
 * shared signUpData: country and phone from phone validation, the session id from validation and
 * confirmation, then the birthday, after which the presenter is asked to sign up. Both a sign-up
 * and a silent login with a login saved by the credentials manager end in onAuthResult.
 */
package com.vk.auth.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.models.AuthCredentials
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.models.ConfirmPhoneResponse
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.credentials.CredentialsCallback
import com.vk.auth.enterbirthday.EnterBirthdayFragment
import com.vk.auth.enterbirthday.SimpleDate
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.init.exchange.ExchangeUsersFragment
import com.vk.auth.landing.AuthLandingFragment
import com.vk.auth.verification.sms.SmsCheckFragment
import com.vk.log.L

/**
 * Moves the sign-in through its screens: saved accounts or the phone, the code, the birthday, and
 * out to the app once an account is signed in.
 */
class VkSignUpRouter(private val activity: DefaultAuthActivity<*>) {

    /**
     * Shared by all steps and filled in as they run; sid is overwritten by each step that gets a
     * new one, so the latest answer wins.
     */
    val signUpData = SignUpData()

    /**
     * Shows the first screen, unless the activity restored one; with no saved accounts, first
     * tries the login kept by Smart Lock, and forgets it if the server refuses it.
     */
    fun bind(usersStore: UsersStore, extras: Bundle?) {
        // A fragment already in the container means the activity restored its screens, so the
        // first screen and the saved-login attempt are both skipped.
        if (activity.supportFragmentManager.findFragmentById(DefaultAuthActivity.CONTAINER_ID) == null) {
            val noUsers = usersStore.users().isEmpty()
            // The first screen is kept off the back stack, so returnToStart pops down to it and
            // Back from it leaves the activity.
            show(if (noUsers) AuthLandingFragment() else ExchangeUsersFragment(), false)
            // The answer arrives later through SmartLockSignIn.
            if (noUsers) VkAuthLibConfig.current!!.credentialsManager.requestCredentials(SmartLockSignIn())
        }
    }

    private inner class SmartLockSignIn : CredentialsCallback {
        override fun onCredentials(credentials: AuthCredentials, interactive: Boolean) {
            val config = VkAuthLibConfig.current!!
            // A saved credential without a password returns here with no sign-in attempt;
            // otherwise the login signs in silently and reaches onAuthResult as a login, not a
            // sign-up.
            config.signUpModel.authorize(VkAuthState.byLogin(credentials.username, credentials.password ?: return))
                .subscribe({ onAuthResult(it, false) }, {
                    // Only an error returned by the API drops the saved credential; any other
                    // error keeps it.
                    if (it is VKApiExecutionException) config.credentialsManager.deleteCredentials(credentials)
                })
        }

        override fun onFailure() = Unit
    }

    fun openEnterPhone() = show(EnterPhoneFragment())

    fun openLink(url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * Stores the country before openCheck records phone and sid, so all three are set when the
     * code screen opens.
     */
    fun onPhoneValidated(country: Country, phone: String, result: ValidatePhoneResult, presenter: BaseAuthPresenter<*>) {
        signUpData.country = country
        openCheck(phone, result)
    }

    fun openCheck(phone: String, result: ValidatePhoneResult) {
        signUpData.phone = phone
        signUpData.sid = result.sid
        show(SmsCheckFragment.create(phone, result))
    }

    /**
     * The confirmation's sid replaces the one stored from validation.
     */
    fun onPhoneValidated(sid: String, response: ConfirmPhoneResponse, result: SignUpModel.ValidatePhoneResult, presenter: BaseAuthPresenter<*>) {
        signUpData.sid = response.sid
        show(EnterBirthdayFragment())
    }

    /**
     * The birthday must be in signUpData before signUp is called.
     */
    fun onBirthdaySelected(birthday: SimpleDate, presenter: BaseAuthPresenter<*>) {
        signUpData.birthday = birthday
        presenter.signUp()
    }

    /**
     * A null name with the inclusive flag pops every back-stack entry, leaving the first screen,
     * which was never added to the stack.
     */
    fun returnToStart() = activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

    /**
     * Returns false so the activity's result is left for the caller to handle.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    /** Opens the app (unless a caller waits for the result) and tells the activity's owner. */
    fun onAuthResult(result: AuthResult, signUp: Boolean) {
        // callingActivity is set only when the activity was started for a result; the launch
        // intent can be null, and then nothing starts.
        if (activity.callingActivity == null) {
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { activity.startActivity(it) }
        }
        // A fresh sign-up first opens the social graph step; every result is then reported.
        if (signUp) activity.authCallback.openSocialGraph()
        activity.authCallback.onAuthResult(result)
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = activity.supportFragmentManager.beginTransaction().replace(DefaultAuthActivity.CONTAINER_ID, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /** Writes the sign-in's steps to the app's log. */
    object Logger {
        const val logTag = "VkAuth: "

        fun log(message: String) = L.d(message)
    }

    companion object {
        val logger = Logger
    }
}
