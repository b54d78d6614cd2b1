/*
 * Sign-up SMS check presenter. The outer class meets the SmsCheckPresenter contract by forwarding
 * code access, SMS input, screen, submit and resend through SmsCheckDelegate. The inner
 * SmsSignUpPresenter does the network work: it validates the phone for a login and session id, and
 * records stats. It replaces its sid with each server reply, so later resend and confirm calls use
 * the latest sid.
 */
package com.vk.auth.verification.sms.d

import androidx.annotation.AnyThread

import com.vk.auth.api.commands.ValidatePhoneCommand
import com.vk.auth.api.commands.ValidatePhoneConfirmCommand
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.main.AuthStatSender
import com.vk.auth.verification.base.BaseCheckSignUpPresenter
import com.vk.auth.verification.base.CheckPresenter
import com.vk.auth.verification.base.CodeState
import com.vk.auth.verification.sms.SmsCheckPresenter
import com.vk.auth.verification.sms.SmsCheckPresenter.BaseSmsCheckPresenter
import com.vk.auth.verification.sms.SmsCheckPresenter.SmsCheckDelegate
import com.vk.auth.verification.sms.SmsCheckView

import io.reactivex.Observable
import io.reactivex.functions.Consumer

open class SmsCheckSignUpPresenter(
    override val smsClient: com.google.android.gms.auth.api.phone.SmsRetrieverClient,
    state: CodeState,
    login: String,
    sid: String
) : BaseCheckSignUpPresenter<SmsCheckView.SignUpView, SmsCheckSignUpPresenter.SmsSignUpPresenter>(sid),
    SmsCheckPresenter<SmsCheckView.SignUpView, SmsCheckSignUpPresenter.SmsSignUpPresenter> {

    /**
     * As an inner class, it can reach outer members such as subscribeValidatePhoneObservable. It
     * is built once, from the constructor arguments.
     */
    override val presenter = SmsSignUpPresenter(smsClient, state, login, sid)

    override val code: String
        get() = SmsCheckDelegate.getSmsCode(this)

    override fun setCode(code: String) {
        SmsCheckDelegate.setSmsCode(this, code)
    }

    @AnyThread
    override fun onSmsReceived(code: String?) {
        SmsCheckDelegate.updateSmsCode(this, code)
    }

    override fun onSmsTextReceived(smsText: String?) {
        SmsCheckDelegate.onSmsTextReceived(this, smsText)
    }

    override val screen: AuthStatSender.Screen
        get() = SmsCheckDelegate.getScreen(this)

    override fun submitCode() {
        SmsCheckDelegate.startTimer(this)
    }

    override fun resendCode() {
        SmsCheckDelegate.stopTimer(this)
    }

	inner class SmsSignUpPresenter(
        override val smsClient: com.google.android.gms.auth.api.phone.SmsRetrieverClient,
        state: CodeState,
        private val login: String,
        private var sid: String,
    ) : BaseSmsCheckPresenter<SmsCheckView.SignUpView>(state) {

        /**
         * The sid is replaced only on a successful reply, after the stats are logged. A failed
         * request leaves sid unchanged for the next attempt.
         */
        override fun validatePhone(needCall: Boolean): Observable<ValidatePhoneResult> {
            return signUpModel.validatePhone(ValidatePhoneCommand(sid, login, needCall))
                .doOnNext(Consumer<ValidatePhoneResult> { statSender.onValidatePhoneSuccess() })
                .doOnError(Consumer<Throwable> { statSender.onValidatePhoneError(it) })
                .doOnNext(Consumer<ValidatePhoneResult> { sid = it.sid })
        }

        override fun submitCode() {
            // The code is read once, so the confirm command and the paired
            // SignUpModel.SmsConfirmation receive the same value.
            val code = this.code
            this@SmsCheckSignUpPresenter.subscribeValidatePhoneObservable(
                signUpModel.confirmPhone(ValidatePhoneConfirmCommand(login, sid, code))
                    .map(SignUpConfirmPhoneMapper(code))
            )
        }
    }
}
