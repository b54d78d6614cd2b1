package com.vk.catalog2.core.events

import com.vk.catalog2.core.events.commands.CatalogBusCommand
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The bus of one catalog screen: commands to its presenters and events (analytics and the like)
 * from its holders.
 */
class CatalogCommandsBus {

    /**
     * Subscribers get only what is posted after they subscribe. Nothing is replayed.
     */
    private val subject = PublishSubject.create<Any>()

    fun post(event: Any) = subject.onNext(event)

    fun events(): Observable<Any> = subject

    /**
     * This is a filtered view of the same stream, so commands also appear in events().
     */
    fun commands(): Observable<CatalogBusCommand> = subject.ofType(CatalogBusCommand::class.java)
}
