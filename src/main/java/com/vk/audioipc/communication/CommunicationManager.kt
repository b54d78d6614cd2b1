package com.vk.audioipc.communication

import android.app.Notification
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.communication.ActionSender
import com.vk.music.logger.MusicLogger
import com.vk.audioipc.player.libaudioipc_sensitive_data_provider.SensitiveDataManager
import io.reactivex.Completable
import java.util.Collections

/** The service's side of the clients: who is registered and what they are sent. */
interface CommunicationManager {
    fun registerClient(client: ServiceBinderClient): Boolean
    fun unregisterClient(clientPackage: String)
    fun hasClientForPackage(packageName: String, uid: Int): Boolean
    fun notifyAllClients(cmd: ServiceCmd)
    fun sendResponse(cmd: ServiceCmd, withNotify: Boolean = false, isSecureCmd: Boolean = false)
}

/** Keeps the service in the foreground with the player notification while playing. */
interface ServiceNotificationManger {
    fun startForegroundNotification(notification: Notification)
    fun stopForegroundNotification(removeNotification: Boolean, notification: Notification? = null)
}

/** A registered client of the service. */
data class ServiceBinderClient(val packageName: String, val uid: Int, val sender: ActionSender<ServiceAction>)

/** A player that sends actions to the clients by itself. */
interface RequireActionHandler {
    fun setActionHandler(handler: com.vk.audioipc.core.ActionHandler<ServiceAction>)
}

/** Runs the player's commands on the service's thread. */
class AvailableProviderImpl(private val player: AudioPlayer, private val executor: (() -> Unit) -> Unit) {

    fun execute(command: (AudioPlayer) -> Unit) {
        executor { command(player) }
    }
}

/** The settings of the player service: the player it controls. */
class MusicPlayerConfiguration(val player: AudioPlayer)

/**
 * Packages allowed secure commands: those of the uids that registered as the service's own package.
 */
class MusicPlayerAuthorizationManager(
    private val sensitiveDataManager: SensitiveDataManager,
    private val configuration: MusicPlayerConfiguration
) {
    val authorizedPackages: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    fun authorize(uid: Int): Completable = Completable.fromAction {
        authorizedPackages += sensitiveDataManager.getPackagesForUid(uid)
        MusicLogger.d("authorized ", authorizedPackages, " for ", configuration.player.javaClass.simpleName)
    }
}

/** Logs a crash of the service's process, then hands it to the handler that was there before. */
class AudioProcessCrashHandler(private val telemetry: com.vk.audioipc.communication.telemetry.MusicPlayerTelemetry) :
    Thread.UncaughtExceptionHandler {

    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, e: Throwable) {
        telemetry.onCrash(thread, e)
        previous?.uncaughtException(thread, e)
    }
}
