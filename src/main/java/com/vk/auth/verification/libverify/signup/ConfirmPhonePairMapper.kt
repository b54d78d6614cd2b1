/*
 * Pairs each confirm-phone response with a libverify confirmation built from the hash and login
 * given at construction, so one RxJava map step emits both together.
 */
package com.vk.auth.verification.libverify.signup

import com.vk.auth.api.models.ConfirmPhoneResponse
import com.vk.auth.main.SignUpModel

import io.reactivex.functions.Function

internal class ConfirmPhonePairMapper(private val almostHash: String, private val login: String) : Function<ConfirmPhoneResponse, Pair<ConfirmPhoneResponse, SignUpModel.LibverifyConfirmation>> {
    override fun apply(value: ConfirmPhoneResponse): Pair<ConfirmPhoneResponse, SignUpModel.LibverifyConfirmation> {
        return value to SignUpModel.LibverifyConfirmation(almostHash, login)
    }
}
