/*
 * Shows the code step of a sign-up and forwards the user's actions to SmsCheckSignUpPresenter,
 * which calls back into the view methods below. The phone and the validation answer travel in the
 * arguments built by create, and createPresenter rebuilds the answer from them to derive the
 * starting CodeState. Each edit goes to the presenter. The presenter's calls to showCode,
 * showCodeState and onCodeEntered set the field, the countdown text and whether continue and
 * resend are offered.
 */
package com.vk.auth.verification.sms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.R
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.base.BaseAuthFragment
import com.vk.auth.main.VkAuthLibConfig
import com.vk.auth.utils.ValidatePhoneUtils
import com.vk.auth.utils.afterTextChanged
import com.vk.auth.utils.hide
import com.vk.auth.utils.onClick
import com.vk.auth.utils.show
import com.vk.auth.verification.base.CodeState
import com.vk.auth.verification.sms.d.SmsCheckSignUpPresenter

/**
 * The code step of a sign-up: the code sent to the phone, how long until another may be asked
 * for, and the button that asks for it.
 */
class SmsCheckFragment : BaseAuthFragment<SmsCheckSignUpPresenter>(), SmsCheckView.SignUpView {

    private lateinit var codeView: EditText
    private lateinit var stateView: TextView
    private lateinit var resendButton: View

    override fun createPresenter(savedInstanceState: Bundle?): SmsCheckSignUpPresenter {
        val args = requireArguments()
        // These keys are written by create; a fragment built without create fails here on the !!.
        val result = ValidatePhoneResult(args.getString(SID)!!, args.getString(TYPE)!!, args.getInt(DELAY))
        // An empty NotReceive is passed as the prior state, so an SMS wait starts at attempt 0,
        // and any wait starts with no previous state.
        val state = ValidatePhoneUtils.toCodeState(result, CodeState.NotReceive(0))
        return SmsCheckSignUpPresenter(VkAuthLibConfig.current!!.smsClient(), state, args.getString(PHONE)!!, result.sid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vk_auth_check_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.code_info).text = getString(R.string.vk_auth_code_sent, requireArguments().getString(PHONE))
        codeView = view.findViewById(R.id.code)
        codeView.afterTextChanged { presenter.setCode(it) }
        stateView = view.findViewById(R.id.code_state)
        resendButton = view.findViewById(R.id.resend_btn)
        resendButton.onClick { presenter.resendCode() }
        continueButton?.onClick { presenter.submitCode() }
        // Attached last, once the views and listeners exist, because the presenter may call the
        // view methods during attach.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        presenter.detachView()
        presenter.presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Continue is disabled on every state change until onCodeEntered enables it again.
     */
    override fun showCodeState(state: CodeState) {
        continueButton?.isEnabled = false
        if (state is CodeState.WithTime) {
            // Seconds left, rounded down and never below zero; for example, a wait started 15.5 s
            // ago with a 60000 ms delay gives 44.
            val seconds = ((state.startTime + state.delay - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
            // Every timed wait except a call, including the app wait, uses the SMS text.
            val text = if (state is CodeState.VoiceCallWait) R.string.vk_auth_code_call_wait else R.string.vk_auth_code_sms_wait
            stateView.text = getString(text, seconds)
            resendButton.hide()
        } else {
            // Only NotReceive is untimed among the states, and only here is resend offered.
            stateView.setText(R.string.vk_auth_code_not_received)
            resendButton.show()
        }
    }

    override fun showCode(code: String) {
        // Setting equal text would fire the watcher again and send the same code back to the
        // presenter, so it is skipped.
        if (codeView.text.toString() != code) codeView.setText(code)
    }

    override fun onAttached() {
        codeView.requestFocus()
    }

    override fun onCodeEntered() {
        continueButton?.isEnabled = true
    }

    override fun showSidError(sid: String) = showErrorMessage(getString(R.string.vk_auth_sign_up_invalid_session))

    companion object {
        private const val PHONE = "phone"
        private const val SID = "sid"
        private const val TYPE = "type"
        private const val DELAY = "delay"

        // Stores everything createPresenter needs to rebuild the answer, since fragment arguments
        // are kept when the fragment is recreated.
        fun create(phone: String, result: ValidatePhoneResult) = SmsCheckFragment().apply {
            arguments = Bundle().apply {
                putString(PHONE, phone)
                putString(SID, result.sid)
                putString(TYPE, result.validationType)
                putInt(DELAY, result.delaySeconds)
            }
        }
    }
}
