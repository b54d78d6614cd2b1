/*
 * Sets the contract for SMS code-check presenters: they resend codes through a phone-validation
 * call, read codes out of received SMS text, and start SMS user consent. BaseSmsCheckPresenter
 * does the work. Its resendCode picks the next state and asks the server for a call only when that
 * state is a voice-call wait. It maps the reply into a state and falls back to an SMS wait on some
 * flood errors. SmsCheckDelegate forwards implementers to the shared CheckPresenterDefaults, and
 * FloodErrorChecker classifies API errors by their code.
 */
package com.vk.auth.verification.sms

import android.annotation.SuppressLint

import androidx.annotation.AnyThread

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.R
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.main.AuthStatSender
import com.vk.auth.verification.base.CheckPresenter
import com.vk.auth.verification.base.CodeState

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

interface SmsCheckPresenter<V : SmsCheckView, D : SmsCheckPresenter.BaseSmsCheckPresenter<V>> : CheckPresenter<V, D> {

    val smsClient: com.google.android.gms.auth.api.phone.SmsRetrieverClient

    fun onSmsTextReceived(smsText: String?)

    /**
     * Holds the current CodeState and turns validation replies into state changes that are then
     * pushed to the view.
     */
    abstract class BaseSmsCheckPresenter<V : SmsCheckView>(state: CodeState) : CheckPresenter.CodeCheckPresenter<V>(state), SmsCheckPresenter<V, Nothing> {

        override val screen: AuthStatSender.Screen
            get() = SmsCheckDelegate.getScreen(this@BaseSmsCheckPresenter)

        // Consent starts only after the base attach. A null sender argument lets the SMS retriever
        // accept a message from any sender.
        override fun attachView(view: V) {
            super<CheckPresenter.CodeCheckPresenter>.attachView(view)
            smsClient.startSmsUserConsent(null)
        }

        // Each flow supplies its own request. needCall is true only when the next state is a
        // voice-call wait.
        abstract fun validatePhone(needCall: Boolean): Observable<ValidatePhoneResult>

        @SuppressLint("CheckResult")
        override fun resendCode() {
            super<CheckPresenter.CodeCheckPresenter>.resendCode()

            val currentState = state

            // The timer choice of a not-received state is kept so the error path can restore it.
            // Every other state uses 0.
            val timerSelectedId = when (currentState) {
                is CodeState.NotReceive -> currentState.timerSelectedId
                else -> 0
            }

            val nextState = currentState.nextState()
            // For example, if nextState() yields VoiceCallWait, the request asks for a call. Any
            // other next state sends false.
            val hasCallOption = nextState is CodeState.VoiceCallWait

            val disposable = validatePhone(hasCallOption)
                .doOnSubscribe(Consumer<Disposable> {
                    // The counter goes up on subscribe, and doFinally brings it back down on
                    // success, error or dispose. Each request therefore leaves the counter as it
                    // found it.
                    pendingCount = pendingCount + 1
                })
                .doFinally(Action {
                    pendingCount = pendingCount - 1
                })
                .map(SmsCodeStateMapper(nextState))
                .onErrorResumeNext(FloodErrorFallback(currentState))
                .subscribe(Consumer<CodeState> { newState ->
                    smsClient.startSmsUserConsent(null)
                    // Consent is restarted so the next SMS can be caught. The state is then stored
                    // before the view is redrawn from it.
                    state = newState
                    updateViewByState()
                }, Consumer<Throwable> { error ->
                    if (error is VKApiExecutionException && floodErrorChecker.isFloodError(error)) {
                        val errorMessage = error.message
                        // The server's text is used only when it is flagged as localized and is
                        // non-null. Otherwise the bundled flood string is shown.
                        if (error.hasLocalizedMessage && errorMessage != null) {
                            view?.showErrorMessage(errorMessage)
                        } else {
                            view?.showErrorMessage(getString(R.string.vk_auth_sign_up_flood))
                        }
                    } else {
                        // Any other failure falls back to not-received and keeps the earlier timer
                        // id.
                        state = CodeState.NotReceive(timerSelectedId)
                        updateViewByState()
                    }
                })
            // The request is handed to addDisposable instead of being held in a field.
            addDisposable(disposable)
        }

        override fun onSmsTextReceived(smsText: String?) {
            if (smsText == null) return

            // The first match of codePattern anywhere in the text, as group 0, is taken as the
            // code. Text with no match is ignored.
            val matcher = codePattern.matcher(smsText)
            if (matcher.find()) {
                onSmsReceived(matcher.group(0))
            }
        }

        override fun submitCode() {
            SmsCheckDelegate.startTimer(this)
        }

        override val presenter: Nothing?
            get() = SmsCheckDelegate.getPresenterDelegate(this)
    }

    /**
     * Each helper passes the presenter straight into a CheckPresenterDefaults call. This lets
     * implementers share behaviour by delegation instead of inheritance.
     */
    object SmsCheckDelegate {
        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> getScreen(presenter: SmsCheckPresenter<V, D>): AuthStatSender.Screen {
            return CheckPresenter.CheckPresenterDefaults.getScreen(presenter)
        }

        @AnyThread
        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> updateSmsCode(presenter: SmsCheckPresenter<V, D>, smsCode: String?) {
            CheckPresenter.CheckPresenterDefaults.passSmsCode(presenter, smsCode)
        }

        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> getSmsCode(presenter: SmsCheckPresenter<V, D>): String {
            return CheckPresenter.CheckPresenterDefaults.getCode(presenter)
        }

        /**
         * Passes the SMS text to the inner presenter. When the inner presenter is null, nothing
         * happens.
         */
        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> onSmsTextReceived(presenter: SmsCheckPresenter<V, D>, smsText: String?) {
            (presenter.presenter as BaseSmsCheckPresenter<*>?)?.onSmsTextReceived(smsText)
        }

        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> getPresenterDelegate(presenter: SmsCheckPresenter<V, D>): D? {
            @Suppress("UNCHECKED_CAST")
            return CheckPresenter.CheckPresenterDefaults.getPresenter(presenter) as D?
        }

        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> setSmsCode(presenter: SmsCheckPresenter<V, D>, smsCode: String?) {
            CheckPresenter.CheckPresenterDefaults.setCode(presenter, smsCode)
        }

        /**
         * Forwards to the shared submitCode default. submitCode implementations call it.
         */
        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> startTimer(presenter: SmsCheckPresenter<V, D>) {
            CheckPresenter.CheckPresenterDefaults.submitCode(presenter)
        }

        /**
         * Forwards to the shared resendCode default. resendCode implementations call it.
         */
        fun <V : SmsCheckView, D : BaseSmsCheckPresenter<V>> stopTimer(presenter: SmsCheckPresenter<V, D>) {
            CheckPresenter.CheckPresenterDefaults.resendCode(presenter)
        }
    }

    /**
     * The private constructor leaves DEFAULT as the only instance.
     */
    class FloodErrorChecker private constructor() {
        fun isFloodError(error: VKApiExecutionException): Boolean {
            // Only API error codes 103 and 1112 count as flood errors. Every other code returns
            // false.
            return error.code == 103 || error.code == 1112
        }

        companion object {
            val DEFAULT = FloodErrorChecker()
        }
    }

    companion object {
        /**
         * This is the shared checker that both resendCode and FloodErrorFallback consult.
         */
        val floodErrorChecker: FloodErrorChecker = FloodErrorChecker.DEFAULT
    }
}
