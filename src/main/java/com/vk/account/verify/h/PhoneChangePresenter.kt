/*
 * Checks the number typed in the phone dialog: onPhoneEntered stores it in the shared request,
 * sends it to the server and hands the answer to the success and error consumers, which report
 * back to the view. attachView must come first, since the consumers get the view held when the
 * number is entered.
 */
package com.vk.account.verify.h

import com.vk.account.verify.AccountValidatePhone
import com.vk.account.verify.PhoneChangeViewContract
import com.vk.account.verify.PhoneVerifyContracts
import com.vk.account.verify.PhoneVerifyManager
import com.vk.account.verify.presenter.PhoneValidationErrorConsumer
import com.vk.account.verify.presenter.PhoneValidationSuccessConsumer
import io.reactivex.disposables.Disposable

/**
 * Sends the entered number to the server and tells the phone dialog how the check ended.
 */
class PhoneChangePresenter(private val request: PhoneVerifyManager.VerifyRequest) : PhoneVerifyContracts {

    private var view: PhoneChangeViewContract? = null
    private var disposable: Disposable? = null

    override fun attachView(view: PhoneChangeViewContract) {
        this.view = view
    }

    override fun onPhoneEntered(phone: String) {
        request.phone = phone
        // Disposing the earlier subscription means only the answer for the latest entered number
        // reaches the dialog.
        disposable?.dispose()
        disposable = AccountValidatePhone(phone).toUiObservable().subscribe(PhoneValidationSuccessConsumer(phone, request, view),
            PhoneValidationErrorConsumer(view, request))
    }

    override fun onDestroy() {
        disposable?.dispose()
        view = null
    }
}
