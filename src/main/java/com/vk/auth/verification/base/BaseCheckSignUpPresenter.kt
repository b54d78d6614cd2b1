/*
 * Base presenter for the sign-up code check, joining shared auth presenter behaviour with the
 * CheckPresenter forwarding defaults; subclasses supply the screen, the delegate presenter and the
 * code actions. A subclass builds a phone-validation observable and passes it to
 * subscribeValidatePhoneObservable, which records stats, keeps the pending counter balanced, hands
 * success to the router and maps failures to view messages. Both parent chains receive attachView
 * and onDestroy, the forwarding default first.
 */
package com.vk.auth.verification.base

import androidx.annotation.AnyThread
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.api.models.ConfirmPhoneResponse
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.SignUpModel
import com.vk.auth.R
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

abstract class BaseCheckSignUpPresenter<V : CheckView.SignUpView, D : CheckPresenter.CodeCheckPresenter<V>>(
    private val sid: String
) : BaseAuthPresenter<V>(), CheckPresenter<V, D> {

    abstract override val screen: AuthStatSender.Screen

    /**
     * The CheckPresenter default runs first and forwards the view to the delegate presenter; then
     * the base auth presenter attaches.
     */
    override fun attachView(view: V) {
        super<CheckPresenter>.attachView(view)
        super<BaseAuthPresenter>.attachView(view)
    }

    /**
     * Stats record a success for each emitted pair and an error on failure. pendingCount rises on
     * subscribe and falls in doFinally, so it returns to its prior value after success, error or
     * disposal.
     */
    protected fun subscribeValidatePhoneObservable(observable: Observable<Pair<ConfirmPhoneResponse, SignUpModel.ValidatePhoneResult>>) {
        val disposable = observable
                .doOnNext(Consumer { statSender.onScreenSuccess(screen) })
                .doOnError(Consumer { statSender.onScreenError(screen, it) })
                .doOnSubscribe(Consumer {
                    pendingCount++
                })
                .doFinally(Action {
                    pendingCount--
                })
                .subscribe({ (response, result) ->
                    router.onPhoneValidated(sid, response, result, this)
                }, {
                    // Only VKApiExecutionException is inspected. Codes 1110, 1004 and 15 are
                    // matched before the message check, so an exception with code 15 gets the
                    // dialog even when it carries a localized message.
                    when (it) {
                        is VKApiExecutionException -> when {
                            it.code == 1110 -> {
                                view?.showErrorMessage(getString(R.string.vk_auth_wrong_code))
                            }
                            it.code == 1004 -> {
                                view?.showSidError(sid)
                            }
                            it.code == 15 -> {
                                view?.showDialog(getString(R.string.vk_auth_error), getString(R.string.vk_auth_sign_up_invalid_session), getString(android.R.string.ok), { router.returnToStart() })
                            }
                            it.hasLocalizedMessage && it.message != null -> {
                                view?.showErrorMessage(it.message!!)
                            }
                            else -> {
                                view?.showErrorMessage("")
                            }
                        }
                        else -> {
                            view?.showErrorMessage("")
                        }
                    }
                })
        // The subscription goes into the base presenter's disposables rather than being held here.
        addDisposable(disposable)
    }

    abstract override fun submitCode()

    abstract override fun resendCode()

    abstract override fun setCode(code: String)

    @AnyThread
    abstract override fun onSmsReceived(code: String?)

    override fun onDestroy() {
        super<CheckPresenter>.onDestroy()
        super<BaseAuthPresenter>.onDestroy()
    }

    abstract override val presenter: D?

    abstract override val code: String

}
