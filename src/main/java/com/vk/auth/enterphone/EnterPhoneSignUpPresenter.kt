/*
 * Sign-up version of the enter-phone presenter: the outer class implements the interface only by
 * forwarding to a lazily created inner SignUpDelegate, which holds all state and runs the network
 * calls. Each override calls the interface default explicitly, and the default reaches the
 * delegate through getPresenter. The delegate validates with a ValidatePhoneCommand and passes the
 * result to the router along with the outer presenter.
 */
package com.vk.auth.enterphone

import com.vk.auth.api.commands.ValidatePhoneCommand
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SignUpModel
import io.reactivex.Observable

open class EnterPhoneSignUpPresenter : BaseAuthPresenter<EnterPhoneView>(), EnterPhonePresenter {

    /**
     * Built on first access through getPresenter, with country and phone read from signUpData at
     * that moment.
     */
    private val delegate by lazy {
        createValidationPresenter(
            country = signUpData.country,
            phone = signUpData.phone
        )
    }

    override val screen: AuthStatSender.Screen
        get() = super<EnterPhonePresenter>.screen

    /**
     * Open so that subclasses can supply their own SignUpDelegate subclass.
     */
    protected open fun createValidationPresenter(
        country: Country?,
        phone: String?
    ) = SignUpDelegate(
        country = signUpData.country,
        phone = signUpData.phone
    )

    /**
     * Attaches this presenter, then the interface default attaches the same view to the delegate,
     * which pushes its country and phone to it.
     */
    override fun attachView(view: EnterPhoneView) {
        super<BaseAuthPresenter>.attachView(view)
        super<EnterPhonePresenter>.attachView(view)
    }

    override fun onCountrySelected(country: Country) {
        super<EnterPhonePresenter>.onCountrySelected(country)
    }

    override fun setPhoneConfirmed(phoneConfirmed: Boolean) {
        super<EnterPhonePresenter>.setPhoneConfirmed(phoneConfirmed)
    }

    override fun selectCountry(country: Country) {
        super<EnterPhonePresenter>.selectCountry(country)
    }

    override fun setPhone(phone: String) {
        super<EnterPhonePresenter>.setPhone(phone)
    }

    /**
     * Tears down the outer presenter and then the delegate, whose own onDestroy runs its base
     * teardown.
     */
    override fun onDestroy() {
        super<BaseAuthPresenter>.onDestroy()
        super<EnterPhonePresenter>.onDestroy()
    }

    override fun getPresenter(): SignUpDelegate {
        return delegate
    }

    override fun onPrivacyClick() {
        super<EnterPhonePresenter>.onPrivacyClick()
    }

    override fun onContinueClick() {
        super<EnterPhonePresenter>.onContinueClick()
    }

    override fun onChooseCountryClick() {
        super<EnterPhonePresenter>.onChooseCountryClick()
    }

    override fun onTermsClick() {
        super<EnterPhonePresenter>.onTermsClick()
    }

    /**
     * Resolves to the interface default, which is false; the button lock is computed inside the
     * delegate from its own flag.
     */
    override val isPhoneValid: Boolean
        get() = super<EnterPhonePresenter>.isPhoneValid

    /**
     * Inner, so that it reaches signUpModel, router and the outer instance.
     */
    open inner class SignUpDelegate internal constructor(
        country: Country?,
        phone: String?
    ) : EnterPhonePresenter.AbstractEnterPhonePresenter<SignUpModel>(country, phone) {

        override val model: SignUpModel
            get() = signUpModel

        /**
         * Only the full number is sent, with sid null and autoCall false.
         */
        override fun validatePhone(country: Country, phone: String): Observable<ValidatePhoneResult> {
            val command = ValidatePhoneCommand(
                sid = null,
                phone = phone,
                autoCall = false
            )
            return model.execute(command)
        }

        override fun handleValidatePhoneResult(validatePhoneResult: EnterPhonePresenter.AbstractEnterPhonePresenter.ValidatePhoneResultInternal) {
            val country = validatePhoneResult.country
            val phone = validatePhoneResult.phone
            val result = validatePhoneResult.validatePhoneResult
            // The outer presenter, not the delegate, is what the router receives.
            router.onPhoneValidated(country, phone, result, this@EnterPhoneSignUpPresenter)
        }
    }
}
