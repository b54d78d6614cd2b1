package com.vk.cameraui.utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * An animation as a stream of values; disposing the observer's subscription stops its ticks.
 */
abstract class RxAnimator : Observable<Float>() {

    /**
     * Every subscriber gets this one CompositeDisposable. Disposing any of them stops all ticks,
     * and later subscriptions are then disposed as soon as they are added.
     */
    private val disposables = CompositeDisposable()

    override fun subscribeActual(observer: Observer<in Float>?) {
        // A null observer gets nothing.
        observer?.onSubscribe(disposables)
    }

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
