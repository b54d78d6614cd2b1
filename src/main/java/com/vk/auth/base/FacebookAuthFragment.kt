/*
 * Base fragment that ties a Facebook login button to its presenter. Once the view exists, it finds
 * the button, sends clicks to loginWithFacebook and shows the button only if the presenter reports
 * Facebook login as available. While progress is on, the button is disabled.
 */
package com.vk.auth.base

import android.os.Bundle
import android.view.View
import com.vk.auth.R
import com.vk.auth.utils.hide
import com.vk.auth.utils.show

abstract class FacebookAuthFragment<P : FacebookAuthPresenter<*>> : LandingFragment<P>(), AuthView {

    protected lateinit var facebookLoginButton: View

    override fun showProgress(progress: Boolean) {
        // This reads the lateinit button, so it must not be called before onViewCreated has bound
        // it.
        facebookLoginButton.isEnabled = !progress
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        facebookLoginButton = view.findViewById(R.id.login_via_fb_button)
        facebookLoginButton.setOnClickListener {
            presenter.loginWithFacebook(this)
        }
        updateFacebookButton(true)
    }

    protected fun updateFacebookButton(visible: Boolean) {
        val visibleNow = visible && presenter.isFacebookLoginAvailable(requireContext())
        if (visibleNow) {
            facebookLoginButton.show()
        } else {
            facebookLoginButton.hide()
        }
    }
}
