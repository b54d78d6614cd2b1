/*
 * Binds to the audio service component chosen by componentNameManager and keeps a connection state
 * machine in step with that binding. connect() binds only while the machine reports
 * AudioPlayerStateConnection. The system then calls back through ServiceConnectionHandler, which
 * moves the machine to AudioPlayerStateConnectionBound and hands the binder to the listener, or
 * moves it back to AudioPlayerStateConnection when the connection is lost. The public entry points
 * synchronize on the instance, while each read or move of the state machine also takes the
 * separate lock object, so dispatchState and getState never wait on the instance monitor.
 */
package com.vk.audioipc.communication.y

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import com.vk.audioipc.communication.AudioPlayerStateConnection
import com.vk.audioipc.communication.AudioPlayerConnectionState
import com.vk.audioipc.communication.AudioPlayerStateConnectionBound
import com.vk.audioipc.communication.AudioPlayerStateConnectionMachine
import com.vk.audioipc.core.ComponentNameManager
import com.vk.music.logger.MusicLogger

internal open class ServiceConnectedHelper(private val context: Context, private val componentNameManager: ComponentNameManager, private val listener: ConnectionListener) {

    @GuardedBy("lock")
    private val stateMachine = AudioPlayerStateConnectionMachine()
    private val lock = Object()
    /**
     * The same handler instance is passed to both bindService and unbindService, because unbinding
     * needs the exact ServiceConnection object that was bound.
     */
    private val connection = ServiceConnectionHandler()

    /**
     * schedule reconnection
     *
     */
    @Synchronized
    fun scheduleReconnect() {
        MusicLogger.d()
        //если удаленные сервисы уже доступны, то не будем делать ребиндинг, иначе вызовется onServiceConnected()
        if (getState() is AudioPlayerStateConnection) {
            // The reset runs before connect(), so bind() reads currentComponentName after the
            // reset.
            componentNameManager.reset()
            connect()
        }
    }

    /**
     * disconnect from main AudioService service
     *
     * @param needSchedule try reconnect
     */
    @Synchronized
    fun disconnect(needSchedule: Boolean = false) {
        if (getState() is AudioPlayerStateConnection) return
        MusicLogger.d("disconnect from AudioService (package = ", componentNameManager.currentComponentName.packageName, "), try reconnect = ", needSchedule)
        context.unbindService(connection)
        // A deliberate unbind does not deliver onServiceDisconnected, so the callback is called
        // directly to move the state machine and notify the listener.
        connection.onServiceDisconnected(componentNameManager.currentComponentName)
        if (needSchedule) {
            scheduleReconnect()
        }
    }

    @AnyThread
    fun dispatchState(st: AudioPlayerConnectionState): Boolean {
        MusicLogger.d("state: ", st)
        // Returns the Boolean from moveTo unchanged, so callers see the machine's own answer for
        // this transition.
        synchronized(lock) {
            return stateMachine.moveTo(st)
        }
    }

    @Synchronized
    private fun handleDisconnected(packageName: String) {
        MusicLogger.d("onServiceDisconnected")
        synchronized(lock) {
            stateMachine.moveTo(AudioPlayerStateConnection)
        }
        // The listener runs after the lock is released but still under the instance monitor, so it
        // can call getState without waiting on that monitor.
        listener.onDisconnected()
    }

    @Synchronized
    private fun handleConnected(packageName: String, binder: IBinder) {
        MusicLogger.d("onServiceConnected")
        synchronized(lock) {
            stateMachine.moveTo(AudioPlayerStateConnectionBound)
        }
        listener.onConnected(binder)
    }

    /**
     * When bindService throws, the error is logged and scheduleReconnect runs, which resets the
     * component name and binds again only if the state is still AudioPlayerStateConnection.
     */
    private fun bind() {
        val intent = Intent()
        intent.component = componentNameManager.currentComponentName
        try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            MusicLogger.e(e)
            scheduleReconnect()
        }
    }

    /**
     * connect to main AudioService server
     *
     */
    @Synchronized
    fun connect() {
        if (getState() is AudioPlayerStateConnection) {
            MusicLogger.d("connect to AudioService (package = ", componentNameManager.currentComponentName.packageName, ")")
            bind()
        }
    }

    @AnyThread
    fun getState(): AudioPlayerConnectionState {
        synchronized(lock) {
            return stateMachine.getState()
        }
    }

    /**
     * Forwards the system callbacks, which arrive on the main thread, to the synchronized handlers
     * and passes on only the package name.
     */
    private inner class ServiceConnectionHandler : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            handleConnected(name.packageName, binder)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            handleDisconnected(name.packageName)
        }
    }

    /**
     * Receives the binder once the service is bound, and a notice when the connection is lost or
     * disconnect() runs.
     */
    interface ConnectionListener {
        fun onConnected(binder: IBinder)
        fun onDisconnected()
    }
}
