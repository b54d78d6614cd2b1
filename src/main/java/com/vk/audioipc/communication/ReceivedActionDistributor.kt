/*
 * Links the service's player to its clients in two directions. Actions arriving from clients go to
 * the dispatcher. Each player callback becomes an OnPlayerEventCmd broadcast to every registered
 * client.
 */
package com.vk.audioipc.communication

import com.vk.audioipc.communication.commands.actions.cmds.service.OnPlayerEventCmd
import com.vk.audioipc.communication.commands.actions.cmds.service.OnPlayerEventCmd.Kind
import com.vk.audioipc.core.ActionHandler
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.dto.music.MusicTrack
import com.vk.music.logger.MusicLogger
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayerMode
import com.vk.music.utils.ThrowableUtils

/**
 * Passes the clients' actions to the service's dispatcher and the player's changes to every client.
 */
class ReceivedActionDistributor(
    private val player: AudioPlayer,
    private val communicationManager: CommunicationManager,
    private val dispatcher: Dispatcher,
    private val tracksCache: NetworkMusicTracksCache,
    private val lastCmdProvider: () -> ServiceCmd?,
    private val throwableUtils: ThrowableUtils
) : ActionHandler<ServiceAction>, AudioPlayerListener {

    override fun onNewAction(action: ServiceAction) {
        // Requests wait inside the dispatcher until it is started.
        dispatcher.process(action)
    }

    private fun notify(kind: Kind, player: AudioPlayer, error: String? = null) {
        // Every event carries a fresh full state snapshot, so a client can rebuild its view from
        // any single event.
        communicationManager.notifyAllClients(OnPlayerEventCmd(kind, player.getStateSnapshot(), error))
    }

    override fun onTrackPlay(player: AudioPlayer, position: Int, track: MusicTrack) = notify(Kind.PLAY, player)
    override fun onTrackPause(player: AudioPlayer, position: Int, track: MusicTrack) = notify(Kind.PAUSE, player)
    override fun onPlayerStopped(player: AudioPlayer) = notify(Kind.STOP, player)
    override fun onTrackChange(player: AudioPlayer, position: Int, track: MusicTrack, byUser: Boolean) = notify(Kind.CHANGE, player)
    override fun onTrackComplete(player: AudioPlayer, position: Int, track: MusicTrack) = notify(Kind.COMPLETE, player)
    override fun onTrackListChanged(player: AudioPlayer, playlist: List<MusicTrack>) = notify(Kind.LIST, player)
    override fun onTrackListComplete(player: AudioPlayer) = notify(Kind.LIST_COMPLETE, player)
    override fun onShuffleStateChange(player: AudioPlayer, isShuffled: Boolean) = notify(Kind.SHUFFLE, player)
    override fun onRepeatStateChanged(player: AudioPlayer, state: LoopMode) = notify(Kind.REPEAT, player)
    override fun onTrackPlayProgressChanged(player: AudioPlayer, position: Int, track: MusicTrack, playbackPosition: Float) =
        notify(Kind.PROGRESS, player)
    override fun onSpeedChanged(player: AudioPlayer, speed: Float) = notify(Kind.SPEED, player)
    override fun onPlayerModeChanged(player: AudioPlayer, mode: PlayerMode) = notify(Kind.MODE, player)
    override fun onBackgroundTimePlayedMs(player: AudioPlayer, playedMs: Long) = notify(Kind.BACKGROUND_TIME, player)
    override fun onBackgroundTimeOver(player: AudioPlayer) = notify(Kind.BACKGROUND_TIME_OVER, player)

    override fun onPlayerError(player: AudioPlayer, e: Throwable) {
        // The same description is logged and sent to clients, and the log includes the last
        // command so the failure can be traced to it.
        val description = throwableUtils.describe(e)
        MusicLogger.warn("error on ", lastCmdProvider(), ": ", description)
        notify(Kind.ERROR, player, description)
    }

    /**
     * Both error callbacks share one path and send the same ERROR event.
     */
    override fun onError(player: AudioPlayer, e: Throwable) = onPlayerError(player, e)
}
