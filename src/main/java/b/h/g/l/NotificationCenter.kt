/*
 * Maps event ids to lists of listeners and delivers each sent event to the listeners of its id on
 * the main thread. Delivery runs directly when the sender is already on the main thread, and
 * otherwise goes through a main-looper handler. One shared instance is reached through
 * getInstance.
 */
package b.h.g.l

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's event bus: listeners register for an event id and are told on the main thread.
 */
class NotificationCenter {

    private val listeners = SparseArray<CopyOnWriteArrayList<NotificationListener<Any?>>>()
    private val handler = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun register(eventId: Int, listener: NotificationListener<*>) = synchronized(listeners) {
        // A listener added twice for the same id is kept once.
        val list = listeners[eventId] ?: CopyOnWriteArrayList<NotificationListener<Any?>>().also { listeners.put(eventId, it) }
        list.addIfAbsent(listener as NotificationListener<Any?>)
    }

    fun unregister(listener: NotificationListener<*>) = synchronized(listeners) {
        for (i in 0 until listeners.size()) listeners.valueAt(i).remove(listener)
    }

    @JvmOverloads
    fun sendEvent(eventId: Int, data: Any? = null) = sendEvent(eventId, 0, data)

    fun sendEvent(eventId: Int, second: Int, data: Any?) {
        // The list is taken under the lock but iterated outside it; a copy-on-write list's
        // iteration sees a snapshot, so listeners may register or unregister meanwhile.
        val list = synchronized(listeners) { listeners[eventId] } ?: return
        val notify = Runnable { list.forEach { it.onNotification(eventId, second, data) } }
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else handler.post(notify)
    }

    companion object {
        private val instance = NotificationCenter()

        @JvmStatic
        fun getInstance(): NotificationCenter = instance
    }
}
