package com.vk.auth.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.auth.R
import com.vk.auth.base.AuthView
import com.vk.auth.base.FacebookAuthFragment
import com.vk.auth.base.FacebookAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.utils.onClick

/**
 * The sign-in's first screen on a device with no saved accounts: sign up or sign in by phone, or with Facebook
 * where that is available.
 */
class AuthLandingFragment : FacebookAuthFragment<AuthLandingPresenter>() {

    override fun createPresenter(savedInstanceState: Bundle?) = AuthLandingPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vk_auth_landing_fragment, container, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Continue opens the phone step for both sign-up and sign-in.
        continueButton?.onClick { presenter.router.openEnterPhone() }
        presenter.attachView(this)
    }
}

/**
 * The landing's presenter: the Facebook sign-in of [FacebookAuthPresenter].
 */
class AuthLandingPresenter : FacebookAuthPresenter<AuthView>() {
    /**
     * Statistics events of this screen are reported as LANDING.
     */
    override val screen get() = AuthStatSender.Screen.LANDING
}
