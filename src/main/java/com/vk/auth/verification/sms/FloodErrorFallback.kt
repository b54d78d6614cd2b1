/*
 * Resumes a failed code-state stream. A flood error that arrives while the previous state was an
 * app wait becomes an SMS wait instead.
 */
package com.vk.auth.verification.sms

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.verification.base.CodeState

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class FloodErrorFallback(private val state: CodeState) : Function<Throwable, ObservableSource<out CodeState>> {
    override fun apply(throwable: Throwable): ObservableSource<out CodeState> {
        return if (throwable is VKApiExecutionException && SmsCheckPresenter.floodErrorChecker.isFloodError(throwable) && state.previousState() is CodeState.AppWait) {
            // The new SMS wait starts its timer at the current wall-clock time, using the default
            // delay.
            Observable.just(CodeState.SmsWait(System.currentTimeMillis(), CodeState.defaultDelay()))
        } else {
            // Any other error passes on unchanged to the subscriber's error handler. This includes
            // a flood error after any previous state other than app wait.
            Observable.error(throwable)
        }
    }
}
