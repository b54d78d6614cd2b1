package com.vk.auth.terms

/**
 * A screen with the terms and privacy links that the user accepts with the phone.
 */
interface TermsPresenter {
    /**
     * This tells the presenter whether the phone has been confirmed.
     */
    fun setPhoneConfirmed(phoneConfirmed: Boolean)
    fun onPrivacyClick()
    fun onTermsClick()
    val isPhoneValid: Boolean
}
