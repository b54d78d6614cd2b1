/*
 * Client-side handling of IPC traffic with the player service. Outgoing actions go through
 * RequestClientActionProcessor to whatever sender the provider yields at that moment. Incoming
 * ones reach the response or event processor. EventClientActionProcessor handles only two command
 * types itself and passes every other action to ResponseClientActionProcessor. That processor
 * copies the state carried by a command into the shared PlayerState under its lock, then tells the
 * listeners through the notify manager. The syncStarted and trackListUpdating flags are volatile,
 * so writes made through the setters are seen by whichever thread processes incoming commands.
 */
package com.vk.audioipc.communication.processor.client

import com.vk.audioipc.communication.ActionProcessor
import com.vk.audioipc.communication.AudioPlayerStateConnectionActive
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.commands.actions.cmds.errors.OnPermissionExceptionCmd
import com.vk.audioipc.communication.commands.actions.cmds.service.OnPlayerEventCmd
import com.vk.audioipc.communication.commands.actions.cmds.service.OnPlayerEventCmd.Kind
import com.vk.audioipc.communication.commands.actions.cmds.service.OnPlayerStateCmd
import com.vk.audioipc.communication.commands.actions.cmds.service.OnUnregisterOnServiceCmd
import com.vk.audioipc.communication.notifier.AudioPlayerListenersNotifyManager
import com.vk.audioipc.communication.y.ServiceConnectedHelper
import com.vk.audioipc.core.PlayerState
import com.vk.audioipc.core.ThreadSafeField
import com.vk.audioipc.core.communication.ActionSender
import com.vk.audioipc.core.exception.PermissionException
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.audioipc.core.preference.PlayerPrefs

/** Sends the client's requests to the service. */
internal class RequestClientActionProcessor(
    private val senderProvider: () -> ActionSender<ServiceAction>?,
    private val packageName: String
) : ActionProcessor {
    /**
     * The sender is fetched on every call, so a swapped sender is used at once. While the provider
     * yields null, the action is dropped without error.
     */
    override fun process(action: ServiceAction) {
        senderProvider()?.send(action)
    }
}

/**
 * Takes the service's answers and events into the client's state and tells the client's listeners.
 */
internal class ResponseClientActionProcessor(
    private val playerState: ThreadSafeField<PlayerState>,
    private val tracksCache: NetworkMusicTracksCache,
    private val serviceHelper: ServiceConnectedHelper,
    private val notifyManager: AudioPlayerListenersNotifyManager,
    private val cancelRequests: () -> Unit,
    private val currentTimeProvider: () -> Long
) : ActionProcessor {

    /**
     * Cleared whenever a full state arrives; read through isSyncStarted.
     */
    @Volatile
    private var syncStarted = false
    /**
     * Set through setTrackListUpdating and cleared when a LIST event arrives.
     */
    @Volatile
    private var trackListUpdating = false

    fun isSyncStarted() = syncStarted

    fun setSyncStarted(started: Boolean) {
        syncStarted = started
    }

    fun setTrackListUpdating(updating: Boolean) {
        trackListUpdating = updating
    }

    override fun process(action: ServiceAction) {
        when (val cmd = action.cmd) {
            is OnPlayerStateCmd -> {
                // A full state answer means the service is reachable, so the connection is marked
                // active before the state is applied.
                serviceHelper.dispatchState(AudioPlayerStateConnectionActive)
                syncStarted = false
                // set copies the fields into the existing PlayerState, so every holder of that
                // instance sees the new values. The client-only flags isPrepared, isReleased and
                // isTrackingBackground are left as they were.
                playerState.withLock { value.set(cmd.state) }
                // The tracks are cached by unique id before listeners hear of the list, so later
                // lookups by id can resolve them.
                tracksCache.put(cmd.state.trackList)
                notifyManager.notifyOnTrackListChanged(cmd.state.trackList)
            }
            is OnPlayerEventCmd -> apply(cmd)
            is OnPermissionExceptionCmd -> {
                // Pending requests are cancelled before the refusal is reported as a
                // PermissionException.
                cancelRequests()
                notifyManager.notifyOnError(PermissionException(cmd.message))
            }
            is OnUnregisterOnServiceCmd -> serviceHelper.disconnect()
        }
    }

    /**
     * Every event carries a full state, which is stored before any callback, so listeners that
     * read the player see the new values. Track callbacks are skipped when currentTrack is null: a
     * PAUSE event with currentIndex 2 and no track updates the state but notifies nothing.
     */
    fun apply(cmd: OnPlayerEventCmd) {
        val state = cmd.state
        playerState.withLock { value.set(state) }
        val track = state.currentTrack
        val index = state.currentIndex
        when (cmd.kind) {
            Kind.PLAY -> track?.let {
                notifyManager.notifyOnPlaybackStarted()
                notifyManager.notifyOnTrackPlay(index, it)
            }
            Kind.PAUSE -> track?.let { notifyManager.notifyOnTrackPause(index, it) }
            Kind.CHANGE -> track?.let { notifyManager.notifyOnTrackChange(index, it, false) }
            Kind.COMPLETE -> track?.let { notifyManager.notifyOnTrackComplete(index, it) }
            Kind.PROGRESS -> track?.let { notifyManager.notifyOnTrackPlayProgressChanged(index, it, state.position) }
            Kind.STOP -> notifyManager.notifyOnPlayerStopped()
            Kind.LIST -> {
                // The pending list update ends once the service reports the new list.
                trackListUpdating = false
                notifyManager.notifyOnTrackListChanged(state.trackList)
            }
            Kind.LIST_COMPLETE -> notifyManager.notifyOnTrackListComplete()
            Kind.SHUFFLE -> notifyManager.notifyOnShuffleStateChange(state.isShuffleEnabled)
            Kind.REPEAT -> notifyManager.notifyOnRepeatStateChanged(state.loopMode)
            Kind.SPEED -> notifyManager.notifyOnSpeedChanged(state.speed)
            Kind.MODE -> notifyManager.notifyOnPlayerModeChanged(state.playerMode)
            Kind.BACKGROUND_TIME -> {
                // Stores the current time as the last played time, together with the background
                // total, in one preferences edit.
                PlayerPrefs.getInstance().setPlayed(currentTimeProvider(), state.timePlayedInBackground)
                notifyManager.notifyOnBackgroundTimePlayedMs(state.timePlayedInBackground)
            }
            Kind.BACKGROUND_TIME_OVER -> notifyManager.notifyOnBackgroundTimeOver()
            // The service's error text is wrapped in an IllegalStateException for the listeners.
            Kind.ERROR -> notifyManager.notifyOnError(IllegalStateException(cmd.error))
        }
    }
}

/** Takes the events every client is sent. */
internal class EventClientActionProcessor(
    private val playerState: ThreadSafeField<PlayerState>,
    private val responseProcessor: ResponseClientActionProcessor,
    private val serviceHelper: ServiceConnectedHelper,
    private val notifyManager: AudioPlayerListenersNotifyManager,
    private val cancelRequests: () -> Unit,
    private val backgroundChangeCallback: (Boolean) -> Unit
) : ActionProcessor {
    /**
     * Unlike the response processor, an unregister event here also cancels pending requests before
     * disconnecting. A BACKGROUND_TIME_OVER event also reports true to backgroundChangeCallback,
     * after the listeners are told.
     */
    override fun process(action: ServiceAction) {
        when (val cmd = action.cmd) {
            is OnPlayerEventCmd -> {
                responseProcessor.apply(cmd)
                if (cmd.kind == Kind.BACKGROUND_TIME_OVER) backgroundChangeCallback(true)
            }
            is OnUnregisterOnServiceCmd -> {
                cancelRequests()
                serviceHelper.disconnect()
            }
            else -> responseProcessor.process(action)
        }
    }
}
