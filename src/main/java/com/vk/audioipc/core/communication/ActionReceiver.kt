/*
 * Turns IPC messages sent to its Messenger into actions. Each Message is handled on the main
 * looper, and its data Bundle is deserialized. The result is stamped with the sender's uid when it
 * is a Request and then passed to the ActionHandler.
 */
package com.vk.audioipc.core.communication

import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.vk.audioipc.communication.model.commands.Request
import com.vk.audioipc.core.ActionHandler
import com.vk.audioipc.core.SerializeManager
import com.vk.music.logger.MusicLogger

internal class ActionReceiver<T>(private val handler: ActionHandler<T>, private val serializer: SerializeManager<T>) {

    /**
     * Created on first access of messenger or binder; the handler keeps only a reference back to
     * this receiver.
     */
    private val messengerLazy = lazy { Messenger(MessageHandler(this)) }

    val messenger: Messenger
        get() = messengerLazy.value

    /**
     * A remote Messenger built from this binder delivers its messages to this receiver.
     */
    val binder: IBinder
        get() = messenger.binder

    private class MessageHandler<T>(private val receiver: ActionReceiver<T>) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            receiver.handleMessage(msg)
        }
    }

    fun handle(data: Bundle?, sendingUid: Int) {
        // Messages that carry no data are dropped.
        val bundle = data ?: return
        val o = serializer.deserialize(bundle)
        (o as? Request)?.uid = sendingUid
        MusicLogger.d("handle msg data=", o.toString())
        handler.onNewAction(o)
    }

    fun handleMessage(msg: Message) {
        MusicLogger.d("handle msg: ", msg)
        handle(msg.data, msg.sendingUid)
    }
}
