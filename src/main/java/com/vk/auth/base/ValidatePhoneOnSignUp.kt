/*
 * Runs the sign-up phone validation through the presenter's signUpModel and reports success or
 * failure to statSender. It keeps pendingCount raised while the request runs and passes the
 * returned sid and validation type to onPhoneValidated. Any error shows the flood message, and the
 * presenter holds the subscription for disposal.
 */
package com.vk.auth.base

import com.vk.auth.api.commands.ValidatePhoneCommand
import com.vk.auth.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

internal class ValidatePhoneOnSignUp(
    private val presenter: BaseAuthPresenter<*>,
    private val sid: String,
    private val phone: String
) : () -> Unit {

    override fun invoke() {
        val command = ValidatePhoneCommand(
            sid,
            phone,
            false
        )
        val disposable = presenter.signUpModel.validatePhone(command)
            .doOnNext {
                presenter.statSender.onValidatePhoneSuccess()
            }
            .doOnError {
                presenter.statSender.onValidatePhoneError(it)
            }
            // Counters track requests in flight while the phone is being validated
            .doOnSubscribe(Consumer {
                presenter.pendingCount = presenter.pendingCount + 1
            })
            .doFinally(Action {
                presenter.pendingCount = presenter.pendingCount - 1
            })
            .subscribe({ result ->
                presenter.onPhoneValidated(phone, result.sid, result.validationType)
            }, {
                presenter.view?.showErrorMessage(presenter.getString(R.string.vk_auth_sign_up_flood))
            })

        presenter.addDisposable(disposable)
    }
}
