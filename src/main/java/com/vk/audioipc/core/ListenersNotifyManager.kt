/*
 * Delivers callbacks to a fixed set of listeners on the handler's thread. notifyListeners posts
 * one runnable that applies the lambda to each listener in turn, and reset drops every pending
 * post.
 */
package com.vk.audioipc.core

import android.os.Handler
import androidx.annotation.AnyThread
import com.vk.music.logger.MusicLogger

open class ListenersNotifyManager<T>(private val handler: Handler, private val listeners: Set<T>) {

    protected fun getListeners(): Set<T> {
        return listeners
    }

    @AnyThread
    protected fun notifyListeners(f: T.() -> Unit) {
        val runnable = {
            for (l in getListeners()) {
                try {
                    f(l)
                } catch (t: Throwable) {
                    MusicLogger.e(t)
                    throw t
                }

            }
        }
        handler.post(runnable)
    }

    fun reset() {
        // A null token removes every callback and message queued on this handler, not only the
        // ones posted here.
        handler.removeCallbacksAndMessages(null)
    }

}
