package app.core.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An event bus over Rx: every subscriber sees each event posted after it subscribed.
 */
class RxBus<T> {

    /**
     * Serialized so several threads may post at once; nothing is replayed to later subscribers.
     */
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun events(): Observable<T> = subject
}
