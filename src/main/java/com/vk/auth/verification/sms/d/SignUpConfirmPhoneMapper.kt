/*
 * Pairs each confirm-phone response with an SMS confirmation holding the entered code. One map
 * step then carries both the reply and how the phone was confirmed.
 */
package com.vk.auth.verification.sms.d

import com.vk.auth.api.models.ConfirmPhoneResponse
import com.vk.auth.main.SignUpModel

import io.reactivex.functions.Function

internal class SignUpConfirmPhoneMapper(private val code: String) : Function<ConfirmPhoneResponse, Pair<ConfirmPhoneResponse, SignUpModel.SmsConfirmation>> {
    override fun apply(value: ConfirmPhoneResponse): Pair<ConfirmPhoneResponse, SignUpModel.SmsConfirmation> {
        return value to SignUpModel.SmsConfirmation(code)
    }
}
