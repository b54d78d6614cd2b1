package com.vk.auth.main

import com.vk.auth.api.commands.AuthorizeCommand
import com.vk.auth.api.commands.ValidatePhoneCommand
import com.vk.auth.api.commands.ValidatePhoneConfirmCommand
import com.vk.auth.api.models.AuthResult
import com.vk.auth.enterbirthday.SimpleDate
import com.vk.auth.enterphone.choosecountry.Country

/**
 * The steps of a sign-up: send and confirm the code for a phone, then create the account.
 */
class SignUpModel : AuthModel() {

    /** How the phone was confirmed. */
    sealed class ValidatePhoneResult

    class SmsConfirmation(val code: String) : ValidatePhoneResult()

    class LibverifyConfirmation(val hash: String, val login: String) : ValidatePhoneResult()

    fun validatePhone(command: ValidatePhoneCommand) = execute(command)

    fun confirmPhone(command: ValidatePhoneConfirmCommand) = execute(command)

    /** Creates the account in the confirmed session of [data] and signs it in. */
    fun signUp(data: SignUpData) = signIn(execute(AuthorizeCommand("auth.signup", data.signUpParams + mapOf(
        "sid" to data.sid, "phone" to data.phone, "birthday" to data.birthday?.let { "${it.day}.${it.month + 1}.${it.year}" }
    ))))
}

/**
 * What the user gave in the sign-up so far.
 */
class SignUpData {
    var country: Country? = null
    var phone: String? = null
    /**
     * This is set from the validation answer and then replaced by the confirmation's sid. The
     * sign-up is sent with the last one set.
     */
    var sid: String? = null
    /**
     * The sign-up sends this as day.month.year with the month plus one: day 5, month 0, year 2000
     * goes as "5.1.2000".
     */
    var birthday: SimpleDate? = null
    /**
     * This is merged first into the sign-up request, so sid, phone and birthday replace any entry
     * with the same key.
     */
    val signUpParams: Map<String, String> = emptyMap()
}
