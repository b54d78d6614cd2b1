/*
 * Emits a Float ramp from startValue toward endValue on the main thread, driven by an interval
 * timer that ticks every stepDuration milliseconds on the io scheduler. When the ticks run out it
 * emits endValue exactly and then completes. The tick subscription is handed to addDisposable from
 * RxAnimator.
 */
package com.vk.cameraui.utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.observers.DisposableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

class RxFloatAnimator(private val startValue: Float, private val endValue: Float, private val duration: Long, private val stepDuration: Long = 25L) : RxAnimator() {

    override fun subscribeActual(observer: Observer<in Float>?) {
        super.subscribeActual(observer)

        // Example: start 0, end 1, duration 300, stepDuration 25 gives round(1 * 300) / 25 = 12
        // ticks. Each tick moves by 25 / 300 ≈ 0.0833, so t = 0..11 emits 0 up to about 0.9167.
        val count = ((Math.abs(endValue - startValue) * duration).roundToLong() / stepDuration)
        val step = (stepDuration.toFloat() / duration)
        val sign = if (startValue > endValue) -1f else 1f

        val subscribe = Observable.intervalRange(0, count, 0, stepDuration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onNext(t: Long) {
                        observer?.onNext(startValue + t * step * sign)
                    }

                    override fun onError(e: Throwable) {
                        observer?.onError(e)
                    }

                    // endValue is emitted here because the last tick stops one step short of it.
                    override fun onComplete() {
                        observer?.onNext(endValue)
                        observer?.onComplete()
                    }
                })
        addDisposable(subscribe)
    }
}
