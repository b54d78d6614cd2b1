/*
 * Wraps ValidatePhoneUtils.toCodeState as an RxJava map step. It turns each validate-phone result
 * into a code state, relative to the state given at construction.
 */
package com.vk.auth.verification.sms

import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.utils.ValidatePhoneUtils
import com.vk.auth.verification.base.CodeState

import io.reactivex.functions.Function

internal class SmsCodeStateMapper(private val state: CodeState) : Function<ValidatePhoneResult, CodeState> {
    override fun apply(validatePhoneObject: ValidatePhoneResult): CodeState {
        return ValidatePhoneUtils.toCodeState(validatePhoneObject, state)
    }
}
