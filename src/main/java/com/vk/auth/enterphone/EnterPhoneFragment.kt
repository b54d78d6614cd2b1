/*
 * The phone step screen. Taps, text edits and the terms checkbox are forwarded to
 * EnterPhoneSignUpPresenter. The screen then shows what the presenter sends back: the country, the
 * phone text, the country list dialog and errors. The base class makes the presenter and finds the
 * continue button in super.onViewCreated. The listeners are wired after that, and the presenter is
 * attached last, once every view field is set.
 */
package com.vk.auth.enterphone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.R
import com.vk.auth.base.BaseAuthFragment
import com.vk.auth.enterphone.choosecountry.ChooseCountryDialog
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.utils.afterTextChanged
import com.vk.auth.utils.onClick

/**
 * The phone step: the country, the number and the terms the user accepts with it.
 */
class EnterPhoneFragment : BaseAuthFragment<EnterPhoneSignUpPresenter>(), EnterPhoneView {

    private lateinit var countryView: TextView
    private lateinit var phoneView: EditText

    /**
     * Called only when the fragment has no presenter yet, so a rebuilt view keeps the same one.
     */
    override fun createPresenter(savedInstanceState: Bundle?) = EnterPhoneSignUpPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vk_auth_enter_phone_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countryView = view.findViewById(R.id.choose_country)
        countryView.onClick { presenter.onChooseCountryClick() }
        phoneView = view.findViewById(R.id.phone)
        // Each edit sends the full current text to the presenter.
        phoneView.afterTextChanged { presenter.setPhone(it) }
        view.findViewById<CheckBox>(R.id.terms_check).setOnCheckedChangeListener { _, checked -> presenter.setPhoneConfirmed(checked) }
        view.findViewById<View>(R.id.terms_link).onClick { presenter.onTermsClick() }
        view.findViewById<View>(R.id.privacy_link).onClick { presenter.onPrivacyClick() }
        continueButton?.onClick { presenter.onContinueClick() }
        // Attached last because the presenter may call back at once into countryView or phoneView,
        // which must already be set.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        // Only the view-bound subscriptions end here; the presenter itself lives until onDestroy.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun setChosenCountry(country: Country) {
        countryView.text = country.toString()
    }

    /**
     * The prediction needs no extra handling here; setChosenCountry shows its result.
     */
    override fun onCountryPredicted() = Unit

    override fun showPhone(phone: String) {
        // Setting the same text again would fire the text listener and send the phone back to the
        // presenter, so matching text is left alone.
        if (phoneView.text.toString() != phone) phoneView.setText(phone)
    }

    override fun lockContinueButton(locked: Boolean) {
        // This uses enabled state, while showProgress uses clickability, so the two locks do not
        // undo each other.
        continueButton?.isEnabled = !locked
    }

    /**
     * A new dialog is made each time, filled with the given list; the tapped country goes to the
     * presenter.
     */
    override fun showCountries(countries: List<Country>) =
        ChooseCountryDialog(requireContext(), countries) { presenter.selectCountry(it) }.show()

    /**
     * The phone argument is not used; a fixed invalid-phone message is shown as a toast, through
     * the base class.
     */
    override fun showPhoneError(phone: String) = showErrorMessage(getString(R.string.vk_auth_sign_up_invalid_phone))
}
