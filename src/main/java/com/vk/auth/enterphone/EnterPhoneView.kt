/*
 * Lists what the phone step's screen can do beyond progress and errors: show the country and
 * number, lock continue, list countries and flag a bad number.
 */
package com.vk.auth.enterphone

import com.vk.auth.base.AuthView
import com.vk.auth.enterphone.choosecountry.Country

/**
 * The phone step's screen.
 */
interface EnterPhoneView : AuthView {
    fun setChosenCountry(country: Country)
    fun onCountryPredicted()
    fun showPhone(phone: String)
    fun lockContinueButton(locked: Boolean)
    fun showCountries(countries: List<Country>)
    fun showPhoneError(phone: String)
}
