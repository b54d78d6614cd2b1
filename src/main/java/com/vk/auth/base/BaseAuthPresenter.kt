/*
 * Base class for the sign-in presenters. It tracks the attached view, counts the requests in
 * flight as progress, and reaches the models and router through the config of the current sign-in.
 * Requests added with addDisposable run until onDestroy. Those added with addViewDisposable end
 * when the view detaches. A sign-in or sign-up ends in the router's onAuthResult, or in an error
 * message on the view.
 */
package com.vk.auth.base

import android.content.Intent
import androidx.annotation.StringRes
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.VkAuthLibConfig
import com.vk.auth.main.VkAuthState
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The base of the sign-in presenters: the attached view, the requests in flight (shown as
 * progress), and the models and router of the current sign-in.
 */
abstract class BaseAuthPresenter<V : AuthView> : AuthPresenter<V> {

    /**
     * Read once at construction, so a VkAuthLibConfig must exist before any presenter is made; if
     * none does, this throws.
     */
    private val config = VkAuthLibConfig.current!!
    /**
     * Lives until onDestroy, so requests keep running while the view is gone and the screen is
     * rebuilt.
     */
    private val disposables = CompositeDisposable()
    /**
     * Cleared, not disposed, on detach, so it can take new subscriptions after the next
     * attachView.
     */
    private val viewDisposables = CompositeDisposable()

    var view: V? = null
        private set

    val statSender = AuthStatSender
    val router get() = config.router
    val signUpModel get() = config.signUpModel
    val authModel get() = config.signUpModel
    val signUpData get() = config.router.signUpData

    /** Requests in flight; the view shows progress while there are any. */
    var pendingCount = 0
        set(value) {
            field = value
            // Any count above zero means progress; for example, two requests give 2, and only
            // after both finish does the count reach 0 and hide it.
            view?.showProgress(value > 0)
        }

    override fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        // Ends only the view-bound subscriptions and leaves the long-lived requests running.
        viewDisposables.clear()
        view = null
    }

    open fun onDestroy() {
        // Detaches first, so a request ending during disposal finds no view to update.
        detachView()
        // Disposed rather than cleared, so anything added after this is disposed at once.
        disposables.dispose()
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) = false

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun addViewDisposable(disposable: Disposable) {
        viewDisposables.add(disposable)
    }

    fun getString(@StringRes res: Int): String = AppContextHolder.context.getString(res)

    /**
     * Always passes a 60-second resend delay, whatever the server would say.
     */
    fun onPhoneValidated(phone: String, sid: String, validationType: String) =
        router.openCheck(phone, ValidatePhoneResult(sid, validationType, 60))

    fun authorize(state: VkAuthState) = finishAuth(authModel.authorize(state), false)

    fun signUp() = finishAuth(signUpModel.signUp(signUpData), true)

    /**
     * doOnSubscribe raises the count before the request starts, and doFinally lowers it on
     * success, error or disposal. Progress therefore always turns off again, and an error with no
     * message shows an empty string.
     */
    private fun finishAuth(auth: Observable<AuthResult>, signUp: Boolean) {
        addDisposable(auth
            .doOnSubscribe { pendingCount++ }
            .doFinally { pendingCount-- }
            .subscribe({ router.onAuthResult(it, signUp) }, { view?.showErrorMessage(it.message ?: "") }))
    }
}
