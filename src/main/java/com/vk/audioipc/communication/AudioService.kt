/*
 * Hosts an audio player in an Android Service and lets other processes reach it over a binder.
 * Incoming actions go from the ActionReceiver to the ReceivedActionDistributor, then to a
 * dispatcher built from request, response and event processors, and results return to clients
 * through sendResponse and notifyAllClients. The clients set and mainClient are shared state,
 * changed under the service's own monitor. A client from this package and uid must register first
 * and becomes the main client, and any later client is accepted only if its uid equals the main
 * client's.
 */
package com.vk.audioipc.communication

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Process
import androidx.annotation.GuardedBy
import androidx.annotation.WorkerThread
import com.vk.audioipc.communication.telemetry.MusicPlayerTelemetry
import com.vk.audioipc.communication.listeners.NotificationAudioPlayerListenerImpl
import com.vk.audioipc.communication.commands.actions.Event
import com.vk.audioipc.communication.commands.actions.Response
import com.vk.audioipc.communication.commands.actions.cmds.errors.OnPermissionExceptionCmd
import com.vk.audioipc.communication.commands.actions.cmds.service.OnUnregisterOnServiceCmd
import com.vk.audioipc.communication.processing.service.EventServiceActionProcessor
import com.vk.audioipc.communication.processing.service.RequestServiceActionProcessor
import com.vk.audioipc.communication.processing.service.ResponseServiceActionProcessor
import com.vk.audioipc.communication.dispatcher.ServiceDispatcherFactory
import com.vk.audioipc.communication.y.AudioServiceHelper
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerWrapper
import com.vk.audioipc.core.communication.ActionReceiver
import com.vk.audioipc.core.communication.ActionSender
import com.vk.audioipc.core.configuration.MusicPlayerLoggingLevel
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.audioipc.core.listener.BaseAudioPlayerListener
import com.vk.audioipc.player.libaudioipc_sensitive_data_provider.SensitiveDataManager
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import com.vk.core.extensions.runAction
import com.vk.core.util.AppContextHolder
import com.vk.music.common.Music
import com.vk.music.model.ModernMusicTrackModel
import com.vk.music.logger.MusicLogger
import com.vk.music.utils.ThrowableUtils
import java.util.concurrent.Executors

/**
 * @see ActionReceiver
 */
class AudioService : Service(), CommunicationManager, ServiceNotificationManger {

    /** General telemetry */
    private val telemetry = MusicPlayerTelemetry(MusicPlayerLoggingLevel.NORMAL)

    /**
     * Property initializers and init blocks run in declaration order, so telemetry above is
     * already built when the handler gets it; the handler replaces any earlier default handler for
     * every thread in the process.
     */
    init {
        MusicLogger.d("AudioService was started: ")
        Thread.setDefaultUncaughtExceptionHandler(AudioProcessCrashHandler(telemetry))
    }

    private val throwableUtils: ThrowableUtils = Music.ThrowableUtilsProvider.get()
    private val trackModel: ModernMusicTrackModel = Music.ModernTrackModelProvider.get()
    /**
     * The cache gets its own single-thread executor, and onDestroy releases the cache through
     * release().
     */
    private val tracksCache = NetworkMusicTracksCache(Executors.newSingleThreadExecutor(), throwableUtils)
    /** Server and client notification manager */
    private val notificationManager = AudioServiceHelper.notificationManager
    /** Player controlled by the service */
    private val audioPlayer = AudioServiceHelper.configuration.player
    /** Provides the data used to authorize clients */
    private val sensitiveDataManager: SensitiveDataManager = SensitiveDataManager(
        context = this,
        packageName = AppContextHolder.context.packageName
    )
    /**
     * These six are declared without initializers and are assigned once, in the init block below.
     */
    private val authorizationManager: MusicPlayerAuthorizationManager
    private val notificationListener: NotificationAudioPlayerListenerImpl
    private val requestProcessor: RequestServiceActionProcessor
    private val responseProcessor: ResponseServiceActionProcessor
    private val eventProcessor: EventServiceActionProcessor
    private val dispatcher: Dispatcher

    /**
     * The order of the assignments matters: authorizationManager must exist before the request
     * processor takes it, and all three processors must exist before the dispatcher factory
     * receives them.
     */
    init {
        authorizationManager =
            MusicPlayerAuthorizationManager(sensitiveDataManager, AudioServiceHelper.configuration)
        notificationListener =
            NotificationAudioPlayerListenerImpl(context = this, player = audioPlayer, notificationManager = this)
        requestProcessor = RequestServiceActionProcessor(
            audioPlayer,
            tracksCache,
            this,
            trackModel,
            ErrorForwardingListener(),
            AvailableProviderImpl(audioPlayer) { execution: () -> Unit -> execution() },
            telemetry,
            authorizationManager
        )
        responseProcessor = ResponseServiceActionProcessor(this, telemetry)
        eventProcessor = EventServiceActionProcessor(this, telemetry)
        // All three processors are set on the factory before create(), so the dispatcher gets all
        // of them at once.
        dispatcher = ServiceDispatcherFactory(telemetry)
            .also {
                it.setRequestProcessor(requestProcessor)
                it.setResponseProcessor(responseProcessor)
                it.setEventProcessor(eventProcessor)
            }.create()
    }

    /**
     * The lambda reads lastCmd each time it is called, so the distributor always sees the request
     * processor's latest command rather than the one at construction.
     */
    private val lastCmdProvider = { requestProcessor.lastCmd }

    /**
     * Declared after the init block so the dispatcher is already assigned when this is built; the
     * same instance is passed to AudioServiceHelper, added as a player listener, used as the
     * player's action handler and reached by ErrorForwardingListener.
     */
    @GuardedBy("this")
    private var actionDistributor = ReceivedActionDistributor(
        audioPlayer, this,
        dispatcher, tracksCache, lastCmdProvider, throwableUtils
    )
    /**
     * Handles incoming actions from the clients
     */
    private val actionReceiver = ActionReceiver<ServiceAction>(actionDistributor, BaseActionSerializeManager.getInstance())
    /** List of clients subscribed to server messages */
    private val clients = mutableSetOf<ServiceBinderClient>()
    /** client,  who initialized  the service(created it) */
    private var mainClient: ServiceBinderClient? = null

    /**
     * Attaching an action distributor to the player
     */
    private fun attachActionDistributor() {
        // The loop stops at the first player that is a RequireActionHandler or at the first one
        // that is not a wrapper; for example, if wrapper A wraps handler B, B gets the
        // distributor, and if no player in the chain accepts a handler, nothing is attached.
        var player: AudioPlayer? = audioPlayer

        // Unwrap the player until one that accepts an action handler is found
        while (player !is RequireActionHandler && player is AudioPlayerWrapper) {
            player = player.wrappedPlayer
        }
        (player as? RequireActionHandler)?.setActionHandler(actionDistributor)
    }

    /**
     * Sends the response to the caller and optionally notifies the other clients
     */
    private fun dispatchResponse(
        sender: ActionSender<ServiceAction>,
        cmd: ServiceCmd,
        withNotify: Boolean,
        isSecureCmd: Boolean
    ) {
        // The caller always gets a Response. The other clients get the same cmd as an Event only
        // when withNotify is set; the caller's own package is left out, and for a secure cmd only
        // authorized packages are kept.
        sender.send(Response(cmd))
        if (withNotify) {
            clients.filterNot { it.packageName == requestProcessor.callerPackage }
                .filter { client ->
                    if (isSecureCmd) isAuthorized(client.packageName) else true
                }
                .forEach { client ->
                    client.sender.send(Event(cmd))
                }
        }
    }

    /**
     * Removing disconnected clients from the list
     */
    private fun removeDisconnectedClients() {
        // Takes the same monitor as notifyAllClients and sendResponse, which call this while
        // already holding it; Kotlin synchronized is reentrant, so this does not block.
        synchronized(this) {
            val it = clients.iterator()
            while (it.hasNext()) {
                if (it.next().sender.isClosed()) {
                    it.remove()
                }
            }
            telemetry.onClientsChanged(clients)
        }
    }

    /**
     * Отображение нотификации
     */
    private fun showNotification(notification: Notification) {
        // Uses the same notificationId as startForeground, so this replaces the foreground
        // notification instead of adding a second one.
        notificationManager.getSystemManager(this).notify(notificationManager.notificationId, notification)
    }

    /**
     * Authorization check
     */
    private fun isAuthorized(packageName: String): Boolean {
        // Matches by package name against the authorization manager's current set of authorized
        // packages.
        return packageName in authorizationManager.authorizedPackages
    }

    override fun startForegroundNotification(notification: Notification) {
        MusicLogger.d("startForeground")

        startForeground(notificationManager.notificationId, notification)
    }

    override fun notifyAllClients(cmd: ServiceCmd) {
        synchronized(this) {
            MusicLogger.info("notifyAllClients, cmd = ", cmd)

            // Clients with closed senders are dropped first so that no Event is sent on a closed
            // sender.
            removeDisconnectedClients()
            clients.forEach { it.sender.send(Event(cmd)) }
        }
    }

    override fun sendResponse(cmd: ServiceCmd, withNotify: Boolean, isSecureCmd: Boolean) {
        synchronized(this) {
            MusicLogger.d(
                "sendResponse: ", cmd,
                ",withNotify: ", withNotify, ", isSecureCmd: ", isSecureCmd
            )

            removeDisconnectedClients()

            // A secure cmd from an unauthorized caller is not answered to the caller; every
            // authorized client gets it as an Event instead. If the caller's package is not
            // registered, find returns null and nothing is sent.
            if (!isSecureCmd || isAuthorized(requestProcessor.callerPackage)) {
                var caller = clients.find { it.packageName == requestProcessor.callerPackage }
                caller?.let {
                    dispatchResponse(it.sender, cmd, withNotify, isSecureCmd)
                }
            } else {
                clients.filter { client -> isAuthorized(client.packageName) }
                    .forEach { client ->
                        client.sender.send(Event(cmd))
                    }
            }
        }
    }

    override fun stopForegroundNotification(removeNotification: Boolean, notification: Notification?) {
        MusicLogger.d("stopForeground, removeNotification = ", removeNotification)

        // With removeNotification false the notification stays, and a given notification is posted
        // again under the same id after the service leaves the foreground.
        stopForeground(removeNotification)
        if (!removeNotification && notification != null) {
            showNotification(notification)
        }
    }

    /**
     * Registering a client
     */
    @WorkerThread
    override fun registerClient(client: ServiceBinderClient): Boolean {
        synchronized(this) {
            MusicLogger.d("packageName = ", packageName, "\nmainClient = ", mainClient.toString(), "\nclient = ", client)

            // A client from this service's own package and uid becomes the main client, replacing
            // any earlier one, and its uid is authorized.
            if (client.packageName == packageName && client.uid == Process.myUid()) {
                mainClient?.let {
                    clients.remove(it)
                }
                mainClient = client

                // Registration goes on to add the client without using the result of this
                // authorization.
                authorizationManager.authorize(client.uid)
                    .doOnComplete { }
                    .subscribe()
            } else {

                // With no main client yet, any other client is refused: it gets an
                // OnPermissionExceptionCmd response and is not added.
                if (mainClient == null) {
                    dispatchResponse(
                        client.sender,
                        OnPermissionExceptionCmd("You are not host in this package"), false, false
                    )
                    return false
                } else {
                    // A client whose uid differs from the main client's is refused; for example,
                    // main uid 10123 and client uid 10124 give "Access denied".
                    if (mainClient?.uid != client.uid) {
                        dispatchResponse(client.sender, OnPermissionExceptionCmd("Access denied, uid user's not equals"),
                                false, false)
                        return false
                    }
                }
            }
            // The main client is added to clients as well, so it receives responses and events
            // like any other client.
            clients.add(client)
            telemetry.onClientsChanged(clients)
            return true
        }
    }

    override fun hasClientForPackage(packageName: String, uid: Int): Boolean {
        // A match needs both the package name and the uid, so a client with the same package but
        // another uid does not count.
        return clients.any { it.packageName == packageName && it.uid == uid }
    }

    override fun unregisterClient(clientPackage: String) {
        MusicLogger.d("packageName = ", packageName, "client package = ", clientPackage)

        synchronized(this) {
            // The response goes out before the client is removed, so the leaving client still
            // receives it; mustDestroy is passed as withNotify, so the other clients are told only
            // when the main client leaves.
            val mustDestroy = clientPackage == mainClient?.packageName
            sendResponse(OnUnregisterOnServiceCmd(), mustDestroy)

            clients.removeAll { it.packageName == clientPackage }

            // When the main client leaves, the player is stopped and every remaining client is
            // dropped, so a later non-main client is refused until a new main client registers.
            if (mustDestroy) {
                mainClient = null
                audioPlayer.stop()
                clients.clear()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        MusicLogger.d()

        return actionReceiver.binder
    }

    override fun onCreate() {
        MusicLogger.d()

        // Makes the distributor reachable through AudioServiceHelper before the dispatcher starts
        // and the listeners are attached.
        AudioServiceHelper.setActionDistributor(actionDistributor)

        dispatcher.start()
        audioPlayer.addListener(actionDistributor)
        notificationListener.register()
        attachActionDistributor()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        MusicLogger.d()

        // Returning false means the system will not call onRebind when clients bind again later.
        return false
    }

    override fun onDestroy() {
        MusicLogger.d()

        // Teardown stops the dispatcher and the cache first, then detaches the listeners, drops
        // all clients and releases the player last, before super.onDestroy().
        dispatcher.shutdown()
        tracksCache.release()
        notificationListener.unregister()
        audioPlayer.removeListener(actionDistributor)
        clients.clear()
        mainClient = null
        audioPlayer.release()
        super.onDestroy()
    }

    /**
     * Executing the command via Intent
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MusicLogger.d()

        intent?.let {
            runAction {
                MusicLogger.d("onStartCommand, intent = ", it)
            }
        }

        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY
    }

    companion object

    /**
     * Passed to the request processor as its error listener; as an inner class it forwards each
     * player error to this service's current actionDistributor.
     */
    private inner class ErrorForwardingListener : BaseAudioPlayerListener() {

        override fun onPlayerError(player: AudioPlayer, e: Throwable) {
            actionDistributor.onPlayerError(player, e)
        }
    }
}
