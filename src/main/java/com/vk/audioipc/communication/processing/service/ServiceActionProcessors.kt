/*
 * Routes each action the service receives by its kind. RequestServiceActionProcessor records the
 * caller's package and command, then does one of four things: it registers the client, answers
 * with a snapshot of the player state, unregisters, or, for registered callers, runs the command
 * on the player through AvailableProviderImpl's executor. Commands that name tracks by id resolve
 * them through NetworkMusicTracksCache, and SyncCacheCmd is the command that fills that cache.
 * Responses and events are only passed to telemetry.
 */
package com.vk.audioipc.communication.processing.service

import com.vk.audioipc.communication.ActionProcessor
import com.vk.audioipc.communication.AvailableProviderImpl
import com.vk.audioipc.communication.CommunicationManager
import com.vk.audioipc.communication.MusicPlayerAuthorizationManager
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceBinderClient
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.commands.actions.cmds.service.OnPlayerStateCmd
import com.vk.audioipc.communication.model.commands.Request
import com.vk.audioipc.communication.model.commands.cache.SyncCacheCmd
import com.vk.audioipc.communication.model.commands.player.*
import com.vk.audioipc.communication.model.commands.service.CaptureServiceCmd
import com.vk.audioipc.communication.model.commands.service.RegisterOnServiceCmd
import com.vk.audioipc.communication.model.commands.service.SyncWithServiceCmd
import com.vk.audioipc.communication.model.commands.service.UnregisterOnServiceCmd
import com.vk.audioipc.communication.telemetry.MusicPlayerTelemetry
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.communication.ActionSender
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import com.vk.music.model.ModernMusicTrackModel

/**
 * Carries out the clients' requests on the service's player; registered clients only, but for registration.
 */
class RequestServiceActionProcessor(
    private val player: AudioPlayer,
    private val tracksCache: NetworkMusicTracksCache,
    private val communicationManager: CommunicationManager,
    private val trackModel: ModernMusicTrackModel,
    private val errorListener: AudioPlayerListener,
    private val availableProvider: AvailableProviderImpl,
    private val telemetry: MusicPlayerTelemetry,
    private val authorizationManager: MusicPlayerAuthorizationManager
) : ActionProcessor {

    /**
     * Package of the latest request. It stays set after process() returns and is volatile, so a
     * write in process() is seen by reads on other threads.
     */
    @Volatile
    var callerPackage = ""
        private set

    /**
     * Command of the latest request. It is set even when the caller turns out not to be registered
     * and the command is then dropped.
     */
    @Volatile
    var lastCmd: ServiceCmd? = null
        private set

    override fun process(action: ServiceAction) {
        // Any action that is not a Request is ignored and leaves callerPackage and lastCmd
        // unchanged.
        val request = action as? Request ?: return
        telemetry.onAction(request)
        // Set before the dispatch below, so the unregister and registration checks compare against
        // this request's package.
        callerPackage = request.packageName
        lastCmd = request.cmd
        // Registration and state queries need no earlier registration. Unregistering needs the
        // command's package to equal the sender's, and that package to be registered under the
        // sender's uid, so one client cannot remove another. Every other command is dropped
        // silently for callers that are not registered.
        when (val cmd = request.cmd) {
            is RegisterOnServiceCmd -> register(cmd, request.uid)
            is CaptureServiceCmd, is SyncWithServiceCmd -> communicationManager.sendResponse(OnPlayerStateCmd(player.getStateSnapshot()))
            is UnregisterOnServiceCmd -> if (cmd.packageName == callerPackage && communicationManager.hasClientForPackage(callerPackage, request.uid)) communicationManager.unregisterClient(cmd.packageName)
            else -> if (communicationManager.hasClientForPackage(callerPackage, request.uid)) {
                // Runs on the service's thread through the executor, not on the caller's. A
                // RuntimeException from the player goes to errorListener and does not escape into
                // the executor.
                availableProvider.execute { player ->
                    try {
                        run(player, cmd)
                    } catch (e: RuntimeException) {
                        errorListener.onPlayerError(player, e)
                    }
                }
            }
        }
    }

    private fun register(cmd: RegisterOnServiceCmd, uid: Int) {
        // A registration without a messenger is ignored, since there is nothing to send replies
        // through.
        val messenger = cmd.messenger ?: return
        val sender = ActionSender(messenger, BaseActionSerializeManager.getInstance())
        // The background time and the state reply happen only when registerClient returns true.
        // The time only grows: a client reporting 5000 ms against the player's 3000 ms sets 5000,
        // while one reporting 2000 ms leaves 3000.
        if (communicationManager.registerClient(ServiceBinderClient(cmd.packageName, uid, sender))) {
            if (cmd.timePlayedInBackground > player.getTimePlayedInBackground()) {
                player.setBackgroundTimePlayed(cmd.timePlayedInBackground)
            }
            // Gives the newly registered client the full player state at once.
            communicationManager.sendResponse(OnPlayerStateCmd(player.getStateSnapshot()))
        }
    }

    private fun run(player: AudioPlayer, cmd: ServiceCmd) {
        // Commands not listed here are ignored. Id-based commands look their tracks up in the
        // cache. SetCurrentTrack and UpdateMusicTrack do nothing when the id is not found.
        // MoveTrack and RemoveFromTrackList do nothing when the index is outside the player's
        // current list.
        when (cmd) {
            is SyncCacheCmd -> tracksCache.put(cmd.tracks)
            is PlayCmd -> player.play()
            is PauseCmd -> player.pause()
            is StopCmd -> player.stop()
            is PlayNextCmd -> player.playNext()
            is PlayPreviousCmd -> player.playPrevious()
            is PlayNextMsCmd -> player.playNextMs(cmd.ms)
            is PlayPreviousMsCmd -> player.playPreviousMs(cmd.ms)
            is ForcePauseCmd -> player.forcePause(cmd.reason, Runnable {})
            is SeekToCmd -> player.seekTo(cmd.position)
            is SetSpeedCmd -> player.setSpeed(cmd.speed)
            is SetRepeatStateCmd -> player.setRepeatState(cmd.loopMode)
            is SetShuffleStateCmd -> player.setShuffleState(cmd.enabled)
            is SetPlayingContextCmd -> player.setPlayingContext(cmd.context)
            is SetBackgroundTimePlayedMsCmd -> player.setBackgroundTimePlayed(cmd.ms)
            is TrackingBackgroundCmd -> player.setTrackingBackground(cmd.trackingBackground)
            is SetTrackListCmd -> {
                // The mode is set before the list, so the new list is applied under the new mode.
                player.setPlayerMode(cmd.playerMode)
                player.setTrackList(tracksCache.get(cmd.trackIds))
            }
            is SetCurrentTrackCmd -> tracksCache.get(listOf(cmd.trackId)).firstOrNull()?.let { player.setCurrentTrack(it, cmd.index) }
            is UpdateMusicTrackCmd -> tracksCache.get(listOf(cmd.trackId)).firstOrNull()?.let { player.updateTrack(it, cmd.index) }
            is MoveTrackCmd -> player.getTrackList().getOrNull(cmd.index)?.let { player.moveTrack(it, cmd.index, cmd.nextIndex) }
            is RemoveFromTrackListCmd -> player.getTrackList().getOrNull(cmd.index)?.let { player.removeFromTrackList(it, cmd.index) }
            is AddToCurrentTrackListCmd -> player.addToCurrentTrackList(tracksCache.get(cmd.trackIds))
            is AddToTrackListAsNextCmd -> player.addToTrackListAsNext(tracksCache.get(cmd.trackIds))
            is UpdateAccountSettingsCmd -> trackModel.onAccountChanged()
        }
    }
}

/** Logs what clients answer; the service asks them nothing. */
class ResponseServiceActionProcessor(
    private val communicationManager: CommunicationManager,
    private val telemetry: MusicPlayerTelemetry
) : ActionProcessor {
    /**
     * Only logged; no response changes any state here.
     */
    override fun process(action: ServiceAction) = telemetry.onAction(action)
}

/** Logs events that clients send. */
class EventServiceActionProcessor(
    private val communicationManager: CommunicationManager,
    private val telemetry: MusicPlayerTelemetry
) : ActionProcessor {
    /**
     * Only logged, the same as responses.
     */
    override fun process(action: ServiceAction) = telemetry.onAction(action)
}
