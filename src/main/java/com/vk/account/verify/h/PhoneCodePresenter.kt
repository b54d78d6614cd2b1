/*
 * Drives the code step of a phone change. attachView turns on the resend action. onCodeEntered
 * sends the request's sid with the code. Its outcome either shows a closing message and ends the
 * flow through PhoneVerifyManager, or, on error code 1110, opens the code dialog again with the
 * refused code marked. onNextAction asks the server for a new code and stores the new sid in the
 * shared request, so a later confirmation sends that sid.
 */
package com.vk.account.verify.h

import com.vk.account.verify.AccountConfirmPhone
import com.vk.account.verify.AccountValidatePhone
import com.vk.account.verify.CodeConfirmPresenterContract
import com.vk.account.verify.CodeConfirmViewContract
import com.vk.account.verify.PhoneVerifyManager
import com.vk.account.verify.views.PhoneConfirmView
import com.vk.account.verify.views.PhoneVerifyView
import com.vk.account.verify.views.R
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import io.reactivex.functions.Consumer

/**
 * Confirms the code sent to the new phone; a wrong code opens the code dialog again, marked.
 * The confirmation outlives the dialog, which closes as soon as the code is sent.
 */
class PhoneCodePresenter(
    private val request: PhoneVerifyManager.VerifyRequest,
    private val invalidCode: String? = null
) : CodeConfirmPresenterContract {

    private var view: CodeConfirmViewContract? = null

    override fun attachView(view: CodeConfirmViewContract) {
        this.view = view
        showResend(true)
    }

    override fun onCodeEntered(code: String) {
        // The sid comes from the latest validation stored in the request; while none is stored an
        // empty one is sent.
        AccountConfirmPhone(request.sid.orEmpty(), code).toUiObservable().subscribe(Consumer { result ->
            if (result) {
                PhoneConfirmView.show(AppContextHolder.context.getString(R.string.account_phone_changed, request.phone))
                // onConfirmed passes the new number to the starter's callback and clears the
                // manager's activity. The message must therefore be shown first, while getActivity
                // can still return the activity.
                PhoneVerifyManager.onConfirmed(request)
            } else {
                PhoneConfirmView.show(AppContextHolder.context.getString(R.string.phone_verify_error))
                PhoneVerifyManager.onCancel()
            }
        }, Consumer { error ->
            if (error is VKApiExecutionException && error.code == WRONG_CODE) {
                // The same request is passed on, so the reopened dialog keeps its number and sid.
                PhoneVerifyView.show(request, code)
            } else {
                PhoneConfirmView.show((error as? VKApiExecutionException)?.detailMessage ?: AppContextHolder.context.getString(R.string.phone_verify_error))
                PhoneVerifyManager.onCancel()
            }
        })
    }

    override fun onNextAction() {
        // Resend is disabled while the new code is requested, and is turned on again whether the
        // request succeeds or fails.
        showResend(false)
        AccountValidatePhone(request.phone).toUiObservable().subscribe(Consumer { result ->
            request.onValidated(request.phone, result.sid)
            showResend(true)
        }, Consumer { showResend(true) })
    }

    private fun showResend(enabled: Boolean) {
        view?.setNextAction(AppContextHolder.context.getString(R.string.account_code_resend), enabled)
    }

    override fun cancel() = PhoneVerifyManager.onCancel()

    override fun onResume() = Unit

    override fun onDestroy() {
        view = null
    }

    override fun isCodeInvalid() = invalidCode != null

    override fun getInvalidCode() = invalidCode

    override fun isNextActionHidden() = false

    private companion object {
        const val WRONG_CODE = 1110
    }
}
