/*
 * Handles successful phone validation by recording the phone and the result's sid on the request,
 * then notifying the optional callback, which therefore sees the request already updated; a null
 * result yields a null sid.
 */
package com.vk.account.verify.presenter

import com.vk.account.verify.PhoneVerifyManager
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.log.L
import io.reactivex.functions.Consumer

internal class PhoneValidationSuccessConsumer(private val phone: String,
                                              private val request: PhoneVerifyManager.VerifyRequest,
                                              private val callback: PhoneVerifyManager.VerifyCallback?) : Consumer<ValidatePhoneResult> {

    override fun accept(t: ValidatePhoneResult?) {
        L.d("phone validated $phone, result=$t")
        request.onValidated(phone, t?.sid)
        callback?.onSuccess(request)
    }
}
