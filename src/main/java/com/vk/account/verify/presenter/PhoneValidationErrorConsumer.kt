/*
 * Routes a failed phone-validation call to the optional callback. API execution errors are sorted
 * by code into invalid-phone, busy-phone or message-carrying error calls, and other codes are only
 * logged. Any other throwable becomes a generic error with a fixed string. A null callback makes
 * every branch a logged no-op.
 */
package com.vk.account.verify.presenter

import com.vk.account.verify.PhoneVerifyManager
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import io.reactivex.functions.Consumer

internal class PhoneValidationErrorConsumer(private val callback: PhoneVerifyManager.VerifyCallback?,
                                            private val request: PhoneVerifyManager.VerifyRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        L.e("phone validation error=$t")
        if (t is VKApiExecutionException) {
            // other API error codes are not reported to the callback
            when (t.code) {
                1000 -> {
                    callback?.onInvalidPhone(request)
                }
                1004 -> {
                    callback?.onPhoneBusy(request)
                }
                103, 1112 -> {
                    callback?.onError(request, t.detailMessage)
                }
            }
        } else {
            // A throwable that is not an API execution error carries no server detail, so a fixed
            // resource string is passed instead.
            callback?.onError(request, AppContextHolder.context.getString(2131888718))
        }
    }

}
