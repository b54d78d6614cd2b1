/*
 * Defines the enter-phone screen contract, whose default methods forward each call to the
 * presenter returned by getPresenter; that is null by default, so the defaults do nothing. The
 * nested abstract class does the work itself. It keeps the phone digits without the country code,
 * the chosen country and a confirmation flag, and every change re-evaluates whether the continue
 * button is locked. On continue it builds "+code" plus the digits, runs a phone check, then the
 * subclass's validation, wraps the result with the country and number, and hands it to
 * handleValidatePhoneResult; errors become view messages. Each network call counts in pendingCount
 * while running, and its disposable goes to addDisposable.
 */
package com.vk.auth.enterphone

import android.annotation.SuppressLint
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.R
import com.vk.auth.api.commands.CheckPhoneCommand
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.base.AuthPresenter
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.main.AuthModel
import com.vk.auth.main.AuthStatSender
import com.vk.auth.terms.TermsPresenter
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

interface EnterPhonePresenter : AuthPresenter<EnterPhoneView>, TermsPresenter {

    override val screen: AuthStatSender.Screen
        get() = AuthStatSender.Screen.PHONE

    // The default implementations forward to the nested presenter, if there is one
    override fun attachView(view: EnterPhoneView) {
        getPresenter()?.attachView(view)
    }

    fun onCountrySelected(country: Country) {
        getPresenter()?.onCountrySelected(country)
    }

    override fun setPhoneConfirmed(phoneConfirmed: Boolean) {
        getPresenter()?.setPhoneConfirmed(phoneConfirmed)
    }

    /**
     * Calls onCountrySelected on the receiver first, then forwards selectCountry, so an
     * implementation that overrides onCountrySelected stores the country before any nested
     * presenter hears of it.
     */
    fun selectCountry(country: Country) {
        onCountrySelected(country)
        getPresenter()?.selectCountry(country)
    }

    fun setPhone(phone: String) {
        getPresenter()?.setPhone(phone)
    }

    fun onDestroy() {
        getPresenter()?.onDestroy()
    }

    /**
     * Returning null turns every default method here into a no-op; a delegating implementation
     * overrides this to return its nested presenter.
     */
    fun getPresenter(): EnterPhonePresenter? {
        return null
    }

    override fun onPrivacyClick() {
        getPresenter()?.onPrivacyClick()
    }

    fun onContinueClick() {
        getPresenter()?.onContinueClick()
    }

    fun onChooseCountryClick() {
        getPresenter()?.onChooseCountryClick()
    }

    override fun onTermsClick() {
        getPresenter()?.onTermsClick()
    }

    override val isPhoneValid: Boolean
        get() = false

    /**
     * M is covariant, which lets the private helper classes below hold any subclass as
     * AbstractEnterPhonePresenter<AuthModel>.
     */
    abstract class AbstractEnterPhonePresenter<out M : AuthModel> internal constructor(
        country: Country?,
        phone: String?
    ) : BaseAuthPresenter<EnterPhoneView>(), EnterPhonePresenter {

        /**
         * Only the digits after "+code"; empty until setPhone is called by init or by the view.
         */
        var phone: String = ""
            private set
        var country: Country? = country
            private set
        /**
         * Set only by setPhoneConfirmed and read through isPhoneValid, so the continue button
         * stays locked until it becomes true.
         */
        private var phoneConfirmed = false

        init {
            // A phone passed in full loses its country code prefix
            val codeWithPrefix = "+${country?.phoneCode}"
            // Inside init, country is the constructor parameter. Example: phoneCode 7 and phone
            // "+79001234567" give prefix "+7" and stored digits "9001234567"; a null country, a
            // null phone or a missing prefix leaves phone empty.
            if (phone != null && country != null && phone.startsWith(codeWithPrefix)) {
                val number = phone.substring(codeWithPrefix.length)
                setPhone(number)
            }
        }

        protected abstract fun validatePhone(country: Country, phone: String): Observable<ValidatePhoneResult>
        protected abstract fun handleValidatePhoneResult(validatePhoneResult: ValidatePhoneResultInternal)

        private fun getCountryOrDefault(): Country {
            return country ?: Country.DEFAULT
        }

        /**
         * fromBeginning also pushes the stored country and phone to the view; with no country set,
         * or with no view, a predicted country is loaded instead.
         */
        private fun updateButtonState(fromBeginning: Boolean) {
            if (fromBeginning) {
                val country = country
                if (country != null) {
                    view?.setChosenCountry(country) ?: loadPredictedCountry()
                } else {
                    loadPredictedCountry()
                }
                view?.showPhone(phone)
            }
            // Both conditions must hold, so "900" stays locked even when confirmed, and
            // "9001234567" stays locked until isPhoneValid is true.
            if (phone.length >= 4 && isPhoneValid) {
                view?.lockContinueButton(false)
            } else {
                view?.lockContinueButton(true)
            }
        }

        override val screen: AuthStatSender.Screen
            get() = super<EnterPhonePresenter>.screen

        /**
         * Errors are replaced by Country.DEFAULT, so the subscriber always receives a country;
         * onCountrySelected stores it and re-evaluates the button before the view is updated.
         */
        @SuppressLint("CheckResult")
        open fun loadPredictedCountry() {
            val disposable = model.predictCountry()
                .onErrorReturn(Function<Throwable, Country> { Country.DEFAULT })
                .subscribe(Consumer { country ->
                    onCountrySelected(country)
                    view?.setChosenCountry(country)
                    view?.onCountryPredicted()
                })
            addDisposable(disposable)
        }

        override fun attachView(view: EnterPhoneView) {
            // The base attach runs first; updateButtonState(true) then shows the stored state on
            // this view.
            super<BaseAuthPresenter>.attachView(view)
            updateButtonState(true)
        }

        override fun onCountrySelected(country: Country) {
            this.country = country
            updateButtonState(false)
        }

        override fun setPhoneConfirmed(phoneConfirmed: Boolean) {
            this.phoneConfirmed = phoneConfirmed
            updateButtonState(false)
        }

        override fun selectCountry(country: Country) {
            // Resolves to the interface default, which calls this class's onCountrySelected (store
            // and re-evaluate the button); getPresenter is null here, so nothing is forwarded.
            super<EnterPhonePresenter>.selectCountry(country)
            view?.setChosenCountry(country)
        }

        override fun setPhone(phone: String) {
            this.phone = phone
            updateButtonState(false)
        }

        /**
         * A false result is turned into an error with code 1000 by ValidatePhoneFunction.
         */
        protected open fun checkPhone(phone: String): Observable<Boolean> {
            return model.execute(CheckPhoneCommand(phone))
        }

        override fun onDestroy() {
            super<BaseAuthPresenter>.onDestroy()
        }

        /**
         * Null keeps the inherited interface defaults from forwarding any further from this
         * presenter.
         */
        override fun getPresenter(): EnterPhonePresenter? {
            return null
        }

        override fun onPrivacyClick() {
            // Links use the chosen country's codeLong, or Country.DEFAULT's when none is chosen.
            router.openLink(model.getPrivacyLink(getCountryOrDefault().codeLong))
            statSender.onElementClick(
                screen = screen,
                action = AuthStatSender.Status.DEFAULT,
                element = AuthStatSender.Element.PRIVACY_LINK
            )
        }

        override fun onContinueClick() {
            val country = country
            // Without a country no check runs; the country list is opened instead.
            if (country == null) {
                onChooseCountryClick()
            } else {
                // Example: phoneCode 7 with phone "9001234567" gives "+79001234567".
                val fullNumberPhone = "+${country.phoneCode}$phone"
                // Validation runs only after the check emits true; the wrapped result carries this
                // request's country and number. doOnSubscribe and doFinally bracket pendingCount,
                // so it goes back down on success, on error or on dispose.
                val disposable = checkPhone(fullNumberPhone)
                    .flatMap(ValidatePhoneFunction(country, fullNumberPhone, this))
                    .map(ValidatePhoneResultMapper(country, fullNumberPhone))
                    .doOnNext(Consumer { statSender.onScreenSuccess(screen) })
                    .doOnError(Consumer { statSender.onScreenError(screen, it) })
                    .doOnSubscribe(Consumer { pendingCount++ })
                    .doFinally(Action { pendingCount-- })
                    .subscribe(Consumer { handleValidatePhoneResult(it) }, CheckPhoneErrorHandler(fullNumberPhone, this))
                addDisposable(disposable)
            }
        }

        @SuppressLint("CheckResult")
        override fun onChooseCountryClick() {
            statSender.onElementClick(
                screen = screen,
                action = AuthStatSender.Status.DEFAULT,
                element = AuthStatSender.Element.CHOOSE_COUNTRY_BUTTON
            )
            // On failure the view still gets a list, holding only Country.DEFAULT.
            val disposable = model.loadCountries()
                .doOnSubscribe(Consumer { pendingCount++ })
                .doFinally(Action { pendingCount-- })
                .subscribe(Consumer { view?.showCountries(it) }, Consumer { view?.showCountries(listOf(Country.DEFAULT)) })
            addDisposable(disposable)
        }

        override fun onTermsClick() {
            router.openLink(model.getTermsLink(getCountryOrDefault().codeLong))
            statSender.onElementClick(
                screen = screen,
                action = AuthStatSender.Status.DEFAULT,
                element = AuthStatSender.Element.TERMS_LINK
            )
        }

        override val isPhoneValid: Boolean
            get() = phoneConfirmed

        abstract val model: M

        private class ValidatePhoneFunction(
            private val country: Country,
            private val phone: String,
            private val presenter: AbstractEnterPhonePresenter<AuthModel>
        ) : Function<Boolean, Observable<ValidatePhoneResult>> {
            override fun apply(isValidNumber: Boolean): Observable<ValidatePhoneResult> {
                return if (isValidNumber) {
                    presenter.validatePhone(country, phone)
                        .doOnNext(Consumer { presenter.statSender.onValidatePhoneSuccess() })
                        .doOnError(Consumer { presenter.statSender.onValidatePhoneError(it) })
                } else {
                    // A failed check becomes an API exception with code 1000, which
                    // CheckPhoneErrorHandler shows as the invalid-phone message.
                    Observable.error(VKApiExecutionException(1000, "", false, ""))
                }
            }
        }

        private class CheckPhoneErrorHandler(
            private val phone: String,
            private val presenter: AbstractEnterPhonePresenter<AuthModel>
        ) : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                // Branch order matters: non-API errors get the network toast; codes 1000, 1004 and
                // 1112 get their own messages; next comes the server message when it is marked
                // localized and non-null; anything else falls back to the toast.
                when {
                    throwable !is VKApiExecutionException -> presenter.view?.showErrorToast(presenter.getString(R.string.vk_auth_load_network_error))
                    throwable.code == 1000 -> presenter.view?.showErrorMessage(presenter.getString(R.string.vk_auth_sign_up_invalid_phone))
                    throwable.code == 1004 -> presenter.view?.showPhoneError(phone)
                    throwable.code == 1112 -> presenter.view?.showErrorMessage(presenter.getString(R.string.vk_auth_sign_up_flood))
                    throwable.hasLocalizedMessage && throwable.message != null -> presenter.view?.showErrorMessage(throwable.message!!)
                    else -> presenter.view?.showErrorToast(presenter.getString(R.string.vk_auth_load_network_error))
                }
            }
        }

        private class ValidatePhoneResultMapper(
            private val country: Country,
            private val phone: String
        ) : Function<ValidatePhoneResult, ValidatePhoneResultInternal> {
            override fun apply(validatePhoneResult: ValidatePhoneResult): ValidatePhoneResultInternal {
                return ValidatePhoneResultInternal(country = country, phone = phone, validatePhoneResult = validatePhoneResult)
            }
        }

        /**
         * Carries the country and full number used for the request, so handleValidatePhoneResult
         * does not read presenter fields that may have changed since.
         */
        protected data class ValidatePhoneResultInternal(
            val country: Country,
            val phone: String,
            val validatePhoneResult: ValidatePhoneResult
        )
    }

}
