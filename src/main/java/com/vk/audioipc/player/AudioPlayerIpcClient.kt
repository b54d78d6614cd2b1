/*
 * Mirrors the state of an audio player that runs in a separate service and forwards every player
 * command to it as a Request tagged with this app's package name. Each command goes through
 * sendCommand, then handleAction, then prepare. The first prepare reads the saved background play
 * time, marks the state prepared and resolves the component name before dispatchNow connects,
 * registers and hands the action to the dispatcher. onConnected builds the ActionSender, starts
 * the dispatcher and replays actions saved by the last onDisconnected, which clears the mirrored
 * state and caches. Replies and events from the service arrive through onNewAction, and the
 * processors update the shared playerState read by the getters.
 */
package com.vk.audioipc.player

import android.content.Context
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger

import androidx.annotation.AnyThread

import b.h.g.g.BuildInfo

import com.vk.audioipc.communication.AudioPlayerStateConnection
import com.vk.audioipc.communication.AudioPlayerStateConnectionPending
import com.vk.audioipc.communication.AudioPlayerStateConnectionIdle
import com.vk.audioipc.communication.AudioPlayerStateConnectionActive
import com.vk.audioipc.communication.AudioService
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.notifier.AudioPlayerListenersNotifyManager
import com.vk.audioipc.communication.model.commands.Request
import com.vk.audioipc.communication.model.commands.settings.LocalSettingChangeCmd
import com.vk.audioipc.communication.model.commands.cache.SyncCacheCmd
import com.vk.audioipc.communication.model.commands.player.AddToCurrentTrackListCmd
import com.vk.audioipc.communication.model.commands.player.AddToTrackListAsNextCmd
import com.vk.audioipc.communication.model.commands.player.ForcePauseCmd
import com.vk.audioipc.communication.model.commands.player.MoveTrackCmd
import com.vk.audioipc.communication.model.commands.player.PauseCmd
import com.vk.audioipc.communication.model.commands.player.PlayCmd
import com.vk.audioipc.communication.model.commands.player.PlayNextCmd
import com.vk.audioipc.communication.model.commands.player.PlayNextMsCmd
import com.vk.audioipc.communication.model.commands.player.PlayPreviousCmd
import com.vk.audioipc.communication.model.commands.player.PlayPreviousMsCmd
import com.vk.audioipc.communication.model.commands.player.RemoveFromTrackListCmd
import com.vk.audioipc.communication.model.commands.player.SeekToCmd
import com.vk.audioipc.communication.model.commands.player.SetBackgroundTimePlayedMsCmd
import com.vk.audioipc.communication.model.commands.player.SetCurrentTrackCmd
import com.vk.audioipc.communication.model.commands.player.SetPlayingContextCmd
import com.vk.audioipc.communication.model.commands.player.SetRepeatStateCmd
import com.vk.audioipc.communication.model.commands.player.SetShuffleStateCmd
import com.vk.audioipc.communication.model.commands.player.SetSpeedCmd
import com.vk.audioipc.communication.model.commands.player.SetTrackListCmd
import com.vk.audioipc.communication.model.commands.player.StopCmd
import com.vk.audioipc.communication.model.commands.player.TrackingBackgroundCmd
import com.vk.audioipc.communication.model.commands.player.UpdateAccountSettingsCmd
import com.vk.audioipc.communication.model.commands.player.UpdateMusicTrackCmd
import com.vk.audioipc.communication.model.commands.service.CaptureServiceCmd
import com.vk.audioipc.communication.model.commands.service.RegisterOnServiceCmd
import com.vk.audioipc.communication.model.commands.service.SyncWithServiceCmd
import com.vk.audioipc.communication.model.commands.service.UnregisterOnServiceCmd
import com.vk.audioipc.communication.processor.client.EventClientActionProcessor
import com.vk.audioipc.communication.processor.client.RequestClientActionProcessor
import com.vk.audioipc.communication.processor.client.ResponseClientActionProcessor
import com.vk.audioipc.communication.factory.ClientPlayerDispatcherFactory
import com.vk.audioipc.communication.y.ServiceConnectedHelper
import com.vk.audioipc.core.ActionHandler
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.ComponentNameManager
import com.vk.audioipc.core.LocalSettingChangeListener
import com.vk.audioipc.core.PlayerState
import com.vk.audioipc.core.ThreadSafeField
import com.vk.audioipc.core.UpdateAccountSettingsDelegate
import com.vk.audioipc.core.communication.ActionReceiver
import com.vk.audioipc.core.communication.ActionSender
import com.vk.audioipc.core.exception.PermissionException
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.audioipc.core.preference.PlayerPrefs
import com.vk.audioipc.core.listener.BaseAudioPlayerListener
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import com.vk.bridges.AuthBridgeAccount
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.utils.AudioPlayerUtils
import com.vk.music.notification.MusicNotificationManager
import com.vk.music.player.LocalSetting
import com.vk.music.player.LoopMode
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayerMode
import com.vk.music.restriction.model.MusicRestrictionModel
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * Implements the player API on the client side of the IPC link. Command sending, prepare,
 * unregister, setTrackList and syncWithService lock on this instance, and the lock is reentrant,
 * so sendCommand can be called while it is already held. Getters read only the locally mirrored
 * PlayerState, so they reflect the last state the processors applied rather than asking the
 * service.
 */
@AnyThread
internal class AudioPlayerIpcClient(
    private val context: Context,
    private val executor: ExecutorService,
    private val authBridge: AuthBridgeAccount,
    private val appVersion: String,
    private val restrictionModel: MusicRestrictionModel,
    private val notificationManager: MusicNotificationManager,
    private val currentTimeProvider: () -> Long,
    private val backgroundChangeCallback: (Boolean) -> Unit
) : AudioPlayer, ActionHandler<ServiceAction>, UpdateAccountSettingsDelegate, ServiceConnectedHelper.ConnectionListener, LocalSettingChangeListener {

    /**
     * Registered in listeners by the first prepare. It counts playback starts while playback is
     * restricted and shows a notification once the count reaches an interval from a feature
     * option.
     */
    private inner class MusicPushListener : BaseAudioPlayerListener() {

        /**
         * Grows only on restricted starts and goes back to 0 when the notification is shown. With
         * an interval of 3, the third restricted start shows the notification and the count
         * restarts.
         */
        private var playCount = 0

        override fun onPlaybackStarted(player: AudioPlayer) {
            val packageName = context.packageName
            val currentPackageName = componentNameManager.currentComponentName.packageName
            val option = FeatureManager.getFeature(Features.Type.FEATURE_MUS_PUSH_RES_COUNT)
            // Acts only when this app's package is the current component's package and the feature
            // option exists and is enabled.
            if (packageName == currentPackageName &&
                option != null && option.isEnabled()) {
                val interval = Music.getIntValue(option, 3)
                val isRestricted = restrictionModel.isRestricted()
                if (isRestricted) {
                    playCount++
                }
                // Needs exact equality, so the count has to climb to the interval one restricted
                // start at a time.
                if (isRestricted && playCount == interval) {
                    playCount = 0
                    Music.Components.getRestrictionPushes().reset()
                    notificationManager.showNotification(AppContextHolder.context)
                }
            }
        }

        override fun onError(player: AudioPlayer, e: Throwable) {
            // A permission failure wipes the mirrored state and drops the service connection. Any
            // other error is ignored here.
            if (e is PermissionException) {
                playerState.withLock {
                    value.clear()
                }
                serviceHelper.disconnect(true)
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shared with the response and event processors, which write into it. Reads in this class take
     * its lock, except getStateSnapshot.
     */
    private val playerState = ThreadSafeField(PlayerState())
    /**
     * Reset by unregister and resolved again by the next first prepare. That decides which
     * component later connections target.
     */
    private val componentNameManager =
        ComponentNameManager(AudioService::class.java.canonicalName ?: "", context.packageName)
    /**
     * Passed by reference to the notify manager, so listeners added or removed here are the ones
     * it notifies.
     */
    private val listeners = mutableSetOf<AudioPlayerListener>()
    private val actionReceiver = ActionReceiver<ServiceAction>(
        this,
        BaseActionSerializeManager.getInstance())

    /**
     * Actions still queued in the dispatcher at disconnect time. onConnected replays them and then
     * empties this collection.
     */
    private var pendingActions: Collection<ServiceAction> = emptyList()
    private var serviceHelper: ServiceConnectedHelper = ServiceConnectedHelper(
        context,
        componentNameManager,
        this
    )
    /**
     * Null before the first onConnected and after each onDisconnected.
     */
    private var actionSender: ActionSender<ServiceAction>? = null
    private val listenersNotifyManager = AudioPlayerListenersNotifyManager(mainHandler, this, listeners)
    private val throwableUtils = Music.Utils.getThrowableUtils()
    private val tracksCache = NetworkMusicTracksCache(executor, throwableUtils)

    /**
     * Reads dispatcher only when invoked, so it can name the dispatcher, which is declared further
     * down. It must not be called before construction finishes.
     */
    private val cancelRequests: () -> Unit = { dispatcher.cancelAll() }

    /**
     * Gives the request processor the current sender on every call, so it sees the sender that
     * onConnected replaces and onDisconnected clears.
     */
    private val actionSenderProvider: () -> ActionSender<ServiceAction>? = { this.actionSender }

    private val requestProcessor =
        RequestClientActionProcessor(actionSenderProvider, context.packageName)

    private val responseProcessor = ResponseClientActionProcessor(
        playerState,
        tracksCache,
        serviceHelper,
        listenersNotifyManager,
        cancelRequests,
        currentTimeProvider
    )

    /**
     * The event processor gets the response processor too, so both work on the same sync and
     * track-list flags.
     */
    private val eventProcessor = EventClientActionProcessor(
        playerState,
        responseProcessor,
        serviceHelper,
        listenersNotifyManager,
        cancelRequests,
        backgroundChangeCallback)

    /**
     * Built from the three processors. It is started in onConnected and shut down in
     * onDisconnected.
     */
    private val dispatcher = with(ClientPlayerDispatcherFactory()) {
        setRequestProcessor(requestProcessor)
        setResponseProcessor(responseProcessor)
        setEventProcessor(eventProcessor)
        create()
    }

    private val musicPushListener = MusicPushListener()

    override fun getPlayState() = playerState.withLock {
        value.playState
    }

    override fun getBufferingPercent() = playerState.withLock {
        value.bufferingPercent
    }

    override fun getCurrentTrack(): MusicTrack? = playerState.withLock {
        value.currentTrack
    }

    override fun getPosition() = playerState.withLock {
        value.position
    }

    override fun getTimePlayedInBackground() = playerState.withLock {
        value.timePlayedInBackground
    }

    override fun getTrackList() = playerState.withLock {
        value.trackList
    }

    /**
     * Negates inside the lock result, so an empty track list gives false.
     */
    override fun hasTracks() = !playerState.withLock {
        value.trackList.isEmpty()
    }

    override fun getStateSnapshot(): PlayerState {
        return playerState.value.copy()
    }

    override fun getLoopMode() = playerState.withLock {
        value.loopMode
    }

    override fun playPrevious() {
        sendCommand(PlayPreviousCmd())
    }

    override fun unregister() = synchronized(this) {
        // Calling it a second time does nothing until a later prepare clears isReleased.
        if (playerState.withLock { value.isReleased }) {
            return@synchronized
        }

        // Sent while isPrepared is still true, so prepare dispatches it directly instead of
        // running the first-time setup.
        sendCommand(UnregisterOnServiceCmd(context.packageName))
        playerState.withLock {
            value.let {
                it.isPrepared = false
                it.isReleased = true
            }
        }
        // Forces the next command through the full prepare path, with a fresh component
        // resolution.
        componentNameManager.reset()
    }

    override fun seekTo(pos: Float) {
        sendCommand(SeekToCmd(pos))
    }

    override fun setBackgroundTimePlayed(ms: Long) {
        sendCommand(SetBackgroundTimePlayedMsCmd(ms))
    }

    override fun onConnected(service: IBinder) {
        MusicLogger.d()
        // The order matters. The sender must exist before the dispatcher starts and before
        // replayed actions need it. The replay goes back through handleAction and so through
        // prepare.
        actionSender = ActionSender(Messenger(service), BaseActionSerializeManager.getInstance())
        dispatcher.start()
        processPendingActions(pendingActions)
        pendingActions = emptyList()
    }

    override fun onNewAction(action: ServiceAction) {
        MusicLogger.info("onNewAction: ", action)
        // Messages from the service arrive here through actionReceiver and are routed by the
        // dispatcher to the matching processor.
        dispatcher.process(action)
    }

    override fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
    }

    override fun updateTrack(track: MusicTrack, index: Int) {
        sendCommand(UpdateMusicTrackCmd(track.getUniqueId(), index))
    }

    override fun moveTrack(track: MusicTrack, index: Int, nextIndex: Int) {
        // Updates the local index right away, without waiting for the service. With current 5:
        // moving index 2 to 7 gives 4, moving 8 to 3 gives 6, moving 5 to 1 gives 1, and moving 7
        // to 9 leaves 5.
        playerState.withLock {
            val current = value.currentIndex
            value.currentIndex = when {
                index == current -> nextIndex
                index < current && nextIndex >= current -> current - 1
                index > current && nextIndex <= current -> current + 1
                else -> current
            }
        }
        sendCommand(MoveTrackCmd(track.getUniqueId(), index, nextIndex))
    }

    override fun setPlayingContext(context: MusicPlaybackLaunchContext) {
        // Stored locally first, so getPlayingContext returns it before the service answers.
        playerState.withLock {
            value.playingContext = context
        }
        sendCommand(SetPlayingContextCmd(context))
    }

    override fun changeLocalSetting(setting: LocalSetting, enabled: Boolean) {
        // Non-debug builds only log a warning and send nothing.
        if (BuildInfo.isDebug()) {
            sendCommand(LocalSettingChangeCmd(context.packageName, setting, enabled))
        } else {
            MusicLogger.warn("${LocalSettingChangeCmd::class.java.simpleName} available only in DEBUG app!")
        }
    }

    override fun setRepeatState(loopMode: LoopMode) {
        sendCommand(SetRepeatStateCmd(loopMode))
    }

    override fun forcePause(reason: PauseReason, callback: Runnable) {
        sendCommand(ForcePauseCmd(reason))
        // The callback runs as soon as the command is queued, not after the service confirms the
        // pause.
        callback.run()
    }

    override fun setPlayerMode(playerMode: PlayerMode) {
        // Changed only locally. No command is sent to the service.
        playerState.withLock {
            value.playerMode = playerMode
        }
    }

    override fun addToTrackListAsNext(tracks: List<MusicTrack>) {
        // Full tracks stay in the local cache and only their ids go over IPC. The same pattern is
        // used by addToCurrentTrackList and setCurrentTrack.
        tracksCache.put(tracks)
        sendCommand(AddToTrackListAsNextCmd(AudioPlayerUtils.toTrackIds(tracks)))
    }

    override fun setTrackingBackground(trackingBackground: Boolean) {
        // Returns early when the helper reports AudioPlayerStateConnection. In that case neither
        // the local flag nor the service is updated.
        if (serviceHelper.getState() == AudioPlayerStateConnection) {
            return
        }
        playerState.withLock {
            value.isTrackingBackground = trackingBackground
        }
        sendCommand(TrackingBackgroundCmd(trackingBackground))
    }

    override fun getAdvertisementInfo() = playerState.withLock {
        value.advertisementInfo
    }

    override fun getPlayingContext() = playerState.withLock {
        value.playingContext
    }

    override fun setSpeed(speed: Float) {
        sendCommand(SetSpeedCmd(speed))
    }

    override fun playNextMs(seturnMs: Long) {
        sendCommand(PlayNextMsCmd(seturnMs))
    }

    /**
     * Wraps the command with this package name so the service can tell which client sent it.
     */
    private fun sendCommand(cmd: ServiceCmd) = synchronized(this) {
        handleAction(Request(context.packageName, cmd))
    }

    private fun processPendingActions(actions: Collection<ServiceAction>) {
        actions.forEach { handleAction(it) }
    }

    private fun resolvePlayerMode(track: MusicTrack): PlayerMode {
        // setTrackList uses only the first track, so a list that starts with a podcast is sent in
        // podcast mode.
        return if (track.isPodcast()) PlayerMode.PODCAST else PlayerMode.AUDIO
    }

    private fun handleAction(action: ServiceAction) {
        // Every outgoing command, replayed ones included, passes through prepare.
        prepare(action)
    }

    private fun dispatchNow(action: ServiceAction) {
        // Connects before registering, and registers before the action reaches the dispatcher, so
        // the registration request is queued ahead of the command.
        serviceHelper.connect()
        registerOnService()
        dispatcher.process(action)
    }

    private fun registerOnService() {
        val state = serviceHelper.getState()
        // A pending or active connection is already registered or registering, so commands sent in
        // a burst produce only one registration.
        if (state is AudioPlayerStateConnectionActive ||
            state is AudioPlayerStateConnectionPending) {
            return
        }
        // Idle and AudioPlayerStateConnection lead to a full registration. Every other state only
        // asks to capture the service.
        val cmd: ServiceCmd = if (state is AudioPlayerStateConnectionIdle ||
            state is AudioPlayerStateConnection) {
            val timePlayedInBackground = playerState.withLock {
                value.timePlayedInBackground
            }
            // Carries the reply messenger and the background time restored by prepare. The flag is
            // true only while no sync has started, so a client that already began syncing does not
            // request it again.
            RegisterOnServiceCmd(
                authBridge.getUserId(),
                appVersion,
                context.packageName,
                actionReceiver.messenger,
                fullVersionClient,
                2,
                1,
                !responseProcessor.isSyncStarted(),
                timePlayedInBackground
            )
        } else {
            CaptureServiceCmd(context.packageName)
        }
        dispatcher.process(Request(context.packageName, cmd))
        // Marked pending right after dispatch, so the next command skips registration until the
        // helper reports another state.
        serviceHelper.dispatchState(AudioPlayerStateConnectionPending)
    }

    private fun isLastPlayedToday(): Boolean {
        val prefs = PlayerPrefs.getInstance()
        val todayDate = Date(currentTimeProvider())
        val lastPlayedDate = Date(prefs.getLastPlayedTime())

        // Compares calendar days as yyyyMMdd strings in the default calendar time zone. A last
        // play at 23:50 and a current time of 00:10 give different strings, so the result is
        // false.
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        val calendar = Calendar.getInstance()
        dateFormat.timeZone = calendar.timeZone

        val todayDateString: String = dateFormat.format(todayDate)
        val lastPlayedDateString: String = dateFormat.format(lastPlayedDate)

        MusicLogger.info("today date = $todayDateString, last played date = $lastPlayedDateString")
        return todayDateString == lastPlayedDateString
    }

    override fun isShuffleEnabled(): Boolean {
        return playerState.withLock {
            value.isShuffleEnabled
        }
    }

    override fun pause() {
        sendCommand(PauseCmd())
    }

    override fun hasCurrentTrack(): Boolean {
        return playerState.withLock {
            value.currentTrack != null
        }
    }

    override fun play() {
        sendCommand(PlayCmd())
    }

    override fun isTrackingBackground(): Boolean = playerState.withLock {
        value.isTrackingBackground
    }

    override fun getSpeed() = playerState.withLock {
        value.speed
    }

    override fun playNext() {
        sendCommand(PlayNextCmd())
    }

    override fun getVolume() = playerState.withLock {
        value.volume
    }

    override fun getCurrentIndex() = playerState.withLock {
        value.currentIndex
    }

    override fun stop() {
        sendCommand(StopCmd())
    }

    fun prepare(action: ServiceAction) = synchronized(this) {
        MusicLogger.d(action)
        // First-time setup: adds the push listener, clears the player-active and service-active
        // flags in prefs, and restores the background play time only if the last play was on the
        // current day. Otherwise it starts from 0.
        if (!playerState.withLock { value.isPrepared }) {
            listeners.add(musicPushListener)

            var timePlayedInBackgroundMs = 0L
            val prefs = PlayerPrefs.getInstance()
            prefs.setPlayerActive(false)
            prefs.setServiceActive(false)
            val lastPlayedDateIsCurrentDate = isLastPlayedToday()
            if (lastPlayedDateIsCurrentDate) {
                timePlayedInBackgroundMs = prefs.getTimePlayedInBackground()
            }
            val message = "lastPlayedDateIsCurrentDate = $lastPlayedDateIsCurrentDate, " +
                    "timePlayedInBackground = $timePlayedInBackgroundMs"
            MusicLogger.info(message)

            // Setting isPrepared here means later commands take the else branch even while the
            // component is still being resolved.
            playerState.withLock {
                value.let {
                    it.isPrepared = true
                    it.isReleased = false
                    it.timePlayedInBackground = timePlayedInBackgroundMs
                }
            }
            // This action is dispatched only after the component name is resolved.
            componentNameManager.resolveComponentName {
                dispatchNow(action)
            }
        } else {
            MusicLogger.d("don't need prepare")
            dispatchNow(action)
        }
    }

    override fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
    }

    override fun setCurrentTrack(track: MusicTrack, index: Int) {
        tracksCache.put(track)
        sendCommand(SetCurrentTrackCmd(track.getUniqueId(), index))
    }

    override fun setTrackList(tracks: List<MusicTrack>) = synchronized(this) {
        MusicLogger.d("trackList = ", tracks)
        // An empty list shows a toast and sends nothing, so the service keeps its current list.
        if (tracks.isNotEmpty()) {
            // The flag is set before sending so the response processor knows a list change is in
            // progress when replies arrive.
            responseProcessor.setTrackListUpdating(true)
            val rawTracks = AudioPlayerUtils.toTrackIds(tracks)
            val playerMode = resolvePlayerMode(tracks.first())
            tracksCache.put(tracks)
            // Full tracks are sent first for the service's cache, then the id list that references
            // them.
            sendCommand(SyncCacheCmd(tracks))
            sendCommand(SetTrackListCmd(rawTracks, playerMode))
        } else {
            ToastUtils.show(R.string.audio_ipc_empty_track_list)
        }
    }

    override fun setShuffleState(shuffleState: Boolean) {
        sendCommand(SetShuffleStateCmd(shuffleState))
    }

    override fun getPlayerMode(): PlayerMode {
        return playerState.withLock {
            value.playerMode
        }
    }

    override fun updateAccountSettings() {
        sendCommand(UpdateAccountSettingsCmd(context.packageName))
    }

    override fun playPreviousMs(retreatMs: Long) {
        sendCommand(PlayPreviousMsCmd(retreatMs))
    }

    override fun removeFromTrackList(track: MusicTrack, index: Int) {
        // Shifts the index down unless the removed item lies after it. With current 4: removing 6
        // keeps 4, while removing 2 or 4 gives 3.
        playerState.withLock {
            value.let {
                val lastIndex = it.currentIndex
                it.currentIndex =
                    lastIndex - (
                        if (index > it.currentIndex)
                            0
                        else
                            1
                        )
            }
        }
        sendCommand(RemoveFromTrackListCmd(track.getUniqueId(), index))
    }

    override fun addToCurrentTrackList(tracks: List<MusicTrack>) {
        tracksCache.put(tracks)
        sendCommand(AddToCurrentTrackListCmd(AudioPlayerUtils.toTrackIds(tracks)))
    }

    override fun syncWithService() = synchronized(this) {
        // Runs only when the state is an AudioPlayerStateConnection and no sync has begun. Setting
        // the flag before sending stops repeated calls from sending duplicates.
        if (serviceHelper.getState() !is AudioPlayerStateConnection || responseProcessor.isSyncStarted()) {
            return@synchronized
        }
        responseProcessor.setSyncStarted(true)
        sendCommand(SyncWithServiceCmd(context.packageName))
    }

    override fun onDisconnected() {
        MusicLogger.d()
        // Clears the mirrored state, listener notifications and cached tracks, so nothing from the
        // old connection is served after it drops.
        playerState.withLock {
            value.clear()
        }
        listenersNotifyManager.reset()
        actionSender = null

        tracksCache.clear()

        // Queued actions are collected before shutdown so the next onConnected can replay them.
        pendingActions = dispatcher.getPendingActions()
        dispatcher.shutdown()
    }

    companion object

    /**
     * Read on the first full registration and reused after that.
     */
    private val fullVersionClient by lazy {
        BuildInfo.getFullVersion()
    }
}
