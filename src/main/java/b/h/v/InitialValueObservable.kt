package b.h.v

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * An observable that gives each new subscriber the current value first, then the changes.
 */
abstract class InitialValueObservable<T> : Observable<T>() {

    protected abstract val initialValue: T

    protected abstract fun subscribeListener(observer: Observer<in T>)

    override fun subscribeActual(observer: Observer<in T>) {
        // The listener is attached before the current value is sent, so no change in between is
        // lost.
        subscribeListener(observer)
        observer.onNext(initialValue)
    }

    /** The changes only, without the current value. */
    fun skipInitialValue(): Observable<T> = object : Observable<T>() {
        // The same listener, without the initial value.
        override fun subscribeActual(observer: Observer<in T>) = subscribeListener(observer)
    }
}
