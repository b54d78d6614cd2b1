/*
 * One-way sender of serialized actions to the remote Messenger, with a closed state that never
 * resets. After a DeadObjectException every later send returns at once. Other remote failures are
 * only logged, and the sender stays usable.
 */
package com.vk.audioipc.core.communication

import android.os.DeadObjectException
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.vk.audioipc.core.SerializeManager
import com.vk.music.logger.MusicLogger

/**
 * Sends actions to the other side's [Messenger]; closed once the other side is gone.
 */
class ActionSender<T>(private val messenger: Messenger, private val serializer: SerializeManager<T>) {

    @Volatile
    private var closed = false

    fun send(action: T) {
        if (closed) return
        try {
            messenger.send(Message.obtain().apply { data = serializer.serialize(action) })
        } catch (e: DeadObjectException) {
            closed = true
        } catch (e: RemoteException) {
            MusicLogger.e(e)
        }
    }

    fun isClosed() = closed || !messenger.binder.isBinderAlive
}
