/*
 * Presenter base that adds Facebook login to the auth flow. On login it passes the fragment and
 * one shared token listener to the auth model's facebookModel. Activity results reach that model
 * before the base handler, which lets it finish the login and call the listener back. A received
 * token becomes an external-service auth state that is passed to authorize, and a failure shows a
 * generic error. Login counts as available only when a listed Facebook package is installed and
 * the model's own check passes.
 */
package com.vk.auth.base

import android.content.Context
import android.content.Intent
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.vk.auth.utils.AuthUtils
import com.vk.auth.main.AuthModel
import com.vk.auth.main.VkAuthState
import com.vk.auth.R

abstract class FacebookAuthPresenter<V : AuthView> : BaseAuthPresenter<V>() {

    companion object {
        private val facebookPackages = arrayOf(
            "com.facebook.orca",
            "com.facebook.katana",
            "com.example.facebook",
            "com.facebook.android"
        )
    }

    private val facebookModel by lazy { authModel.facebookModel }
    private val facebookTokenListener by lazy { FacebookTokenListener() }
    private var facebookInstalled: Boolean? = null

    // The result is cached after the first check
    private fun isFacebookAppInstalled(context: Context): Boolean {
        // Null means not yet checked. A false result is cached too, so this presenter won't notice
        // the app being installed later.
        return facebookInstalled ?: run {
            var installed = false
            facebookPackages.forEach {
                installed = installed or AuthUtils.isAppInstalled(context, it)
            }
            installed
        }.also {
            facebookInstalled = it
        }
    }

    @CallSuper
    open fun loginWithFacebook(fragment: Fragment) {
        facebookModel.login(fragment, facebookTokenListener)
    }

    fun isFacebookLoginAvailable(context: Context): Boolean {
        return isFacebookAppInstalled(context) && facebookModel.isAvailable()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        facebookModel.onActivityResult(requestCode, resultCode, intent)
        return super.onActivityResult(requestCode, resultCode, intent)
    }

    private inner class FacebookTokenListener : AuthModel.FacebookTokenCallback {

        override fun onError() {
            view?.showErrorMessage(getString(R.string.vk_auth_error))
        }

        override fun onTokenReceived(token: String) {
            authorize(VkAuthState.byExternalService("facebook", token))
        }
    }
}
