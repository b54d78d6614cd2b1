/*
 * Defines the code-check presenter contract as defaults that forward each call to an optional
 * delegate presenter, plus CodeCheckPresenter, a leaf implementation whose delegate is always
 * null. CodeCheckPresenter holds a CodeState and the entered code. Once attached, it polls every
 * 500 ms, advancing a timed state when its delay has passed and refreshing the view on the UI
 * thread. An incoming SMS is scanned for a code, which is set, shown and then submitted after a
 * short pause.
 */
package com.vk.auth.verification.base

import androidx.annotation.AnyThread
import com.vk.auth.base.AuthPresenter
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.utils.AuthUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

interface CheckPresenter<V : CheckView, D : CheckPresenter.CodeCheckPresenter<V>> : AuthPresenter<V> {

    override fun attachView(view: V) {
        presenter?.attachView(view)
    }

    fun resendCode() {
        presenter?.resendCode()
    }

    fun submitCode() {
        presenter?.submitCode()
    }

    fun setCode(code: String) {
        presenter?.setCode(code)
    }

    @AnyThread
    fun onSmsReceived(code: String?) {
        presenter?.onSmsReceived(code)
    }

    fun onDestroy() {
        presenter?.onDestroy()
    }

    override val screen: AuthStatSender.Screen
        get() = AuthStatSender.Screen.PHONE_CODE

    val code: String
        get() = ""

    /**
     * Null by default, which turns every forwarding default above into a no-op.
     */
    val presenter: D?
        get() = null

    /**
     * The defaults above, for a presenter that overrides them and still hands a call on.
     */
    object CheckPresenterDefaults {
        fun getScreen(presenter: CheckPresenter<*, *>) = AuthStatSender.Screen.PHONE_CODE

        fun passSmsCode(presenter: CheckPresenter<*, *>, code: String?) = presenter.presenter?.onSmsReceived(code)

        fun getCode(presenter: CheckPresenter<*, *>) = presenter.presenter?.code ?: ""

        fun getPresenter(presenter: CheckPresenter<*, *>): CodeCheckPresenter<*>? = null

        fun setCode(presenter: CheckPresenter<*, *>, code: String?) = presenter.presenter?.setCode(code.orEmpty())

        fun submitCode(presenter: CheckPresenter<*, *>) = presenter.presenter?.submitCode()

        fun resendCode(presenter: CheckPresenter<*, *>) = presenter.presenter?.resendCode()
    }

    open class CodeCheckPresenter<V : CheckView>(state: CodeState? = null) : BaseAuthPresenter<V>(), CheckPresenter<V, Nothing> {

        /**
         * Without a given state, it starts in SmsWait timed from construction.
         */
        protected var state: CodeState = state ?: CodeState.SmsWait(System.currentTimeMillis(), CodeState.defaultDelay(), 0)

        /**
         * Matches the first run of 4 to 8 digits. Matching is greedy, so in "1234567890" find()
         * yields "12345678".
         */
        protected val codePattern: Pattern = Pattern.compile("\\d{4,8}")

        override val screen: AuthStatSender.Screen
            get() = throw NullPointerException()

        private var enteredCode = ""

        override val code: String
            get() = enteredCode

        /**
         * Always null, so any forwarding default not overridden here, such as submitCode, is a
         * no-op.
         */
        override val presenter: Nothing?
            get() = null

        /**
         * The polling subscription is tied to the view's disposables, so it ends with the view;
         * the stored code is shown again after attaching.
         */
        override fun attachView(view: V) {
            super<BaseAuthPresenter>.attachView(view)
            view.showCodeState(state)
            val disposable = Observable.interval(UPDATE_INTERVAL, TimeUnit.MILLISECONDS).subscribe(Consumer {
                updateViewByState()
            })
            addViewDisposable(disposable)
            view.showCode(code)
            view.onAttached()
        }

        /**
         * Returns true as soon as a match is found, before the posted work runs. For example,
         * "Your code: 4821 ok" yields "4821", which is set and shown on the UI thread and
         * submitted about 500 ms later.
         */
        protected fun tryApplyCode(code: String?, pattern: Pattern): Boolean {
            return code?.let { _code ->
                pattern.matcher(_code).takeIf { it.find() }?.run {
                    group(0).also { foundCode ->
                        AuthUtils.runOnUIThread(Runnable {
                            setCode(foundCode)
                            view?.showCode(foundCode)
                            // Submits the found code after a short delay
                            AuthUtils.runOnUIThread(Runnable { submitCode() }, 500)
                        })
                    }
                }
            } != null
        }

        override fun resendCode() {
            statSender.onElementClick(screen, AuthStatSender.Status.DEFAULT, AuthStatSender.Element.RESEND_CODE_BUTTON)
        }

        override fun setCode(code: String) {
            // Trimmed so a code with surrounding spaces still counts as entered; the refresh then
            // calls onCodeEntered for any non-blank code.
            enteredCode = code.trim()
            updateViewByState()
        }

        @AnyThread
        override fun onSmsReceived(code: String?) {
            if (code == null) return
            tryApplyCode(code, codePattern)
        }

        override fun onDestroy() {
            // The CheckPresenter default forwards to the null delegate and does nothing; the base
            // presenter's cleanup does the work.
            super<CheckPresenter>.onDestroy()
            super<BaseAuthPresenter>.onDestroy()
        }

        @AnyThread
        protected fun updateViewByState() {
            (state as? CodeState.WithTime)?.also {
                // Example: with startTime 10000 and delay 60000, the first poll after 70000
                // replaces the state with nextState().
                if (System.currentTimeMillis() > it.startTime + it.delay) {
                    state = it.nextState()
                }
            }
            AuthUtils.runOnUIThread(Runnable {
                if (code.isBlank()) view?.showCodeState(state) else view?.onCodeEntered()
            })
        }

        companion object {
            private val UPDATE_INTERVAL =
                TimeUnit.MILLISECONDS.toMillis(500)
        }
    }

}
