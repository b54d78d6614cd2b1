/*
 * Defines the changes the engine reports, each carrying who made it, and a bus that hands them to
 * subscribers.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.messages.Msg
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tells listeners what the engine changed; [changerTag] names who made the change.
 */
sealed class ImEvent {
    /**
     * The jobs pass null here.
     */
    abstract val changerTag: Any?

    data class MsgChanged(override val changerTag: Any?, val msgLocalId: Int) : ImEvent()

    data class MsgReceived(override val changerTag: Any?, val msg: Msg) : ImEvent()

    data class GroupChanged(override val changerTag: Any?, val groupId: Int) : ImEvent()
}

/**
 * The engine's event bus.
 */
class ImEvents {

    /**
     * Serialized so that notify calls from several threads deliver one event at a time. As a
     * PublishSubject, it gives a subscriber only the events sent after it subscribed.
     */
    private val subject = PublishSubject.create<ImEvent>().toSerialized()

    fun observe(): Observable<ImEvent> = subject

    fun notifyMsgChanged(changerTag: Any?, msgLocalId: Int) = subject.onNext(ImEvent.MsgChanged(changerTag, msgLocalId))

    fun notifyMsgReceived(changerTag: Any?, msg: Msg) = subject.onNext(ImEvent.MsgReceived(changerTag, msg))

    fun notifyGroupChanged(changerTag: Any?, groupId: Int) = subject.onNext(ImEvent.GroupChanged(changerTag, groupId))
}
