/*
 * Commands a client sends to drive the service's player, mostly one per mutating [AudioPlayer]
 * call, each wrapped in a ServiceAction such as Request before it is sent. Commands without
 * arguments are plain classes, so two instances are never equal, while the others are data classes
 * that compare by value. Track-list commands name tracks only by id and index, so the tracks have
 * to reach the service first, through SyncCacheCmd.
 */
package com.vk.audioipc.communication.model.commands.player

import com.vk.audioipc.communication.ServiceCmd
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.LoopMode
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayerMode

class PlayCmd : ServiceCmd()
class PauseCmd : ServiceCmd()
class StopCmd : ServiceCmd()
class PlayNextCmd : ServiceCmd()
class PlayPreviousCmd : ServiceCmd()
data class PlayNextMsCmd(val ms: Long) : ServiceCmd()
data class PlayPreviousMsCmd(val ms: Long) : ServiceCmd()
data class ForcePauseCmd(val reason: PauseReason) : ServiceCmd()
data class SeekToCmd(val position: Float) : ServiceCmd()
data class SetSpeedCmd(val speed: Float) : ServiceCmd()
data class SetRepeatStateCmd(val loopMode: LoopMode) : ServiceCmd()
data class SetShuffleStateCmd(val enabled: Boolean) : ServiceCmd()
data class SetPlayingContextCmd(val context: MusicPlaybackLaunchContext) : ServiceCmd()
data class SetBackgroundTimePlayedMsCmd(val ms: Long) : ServiceCmd()
data class TrackingBackgroundCmd(val trackingBackground: Boolean) : ServiceCmd()
data class UpdateAccountSettingsCmd(val packageName: String) : ServiceCmd()
data class SetTrackListCmd(val trackIds: ArrayList<String>, val playerMode: PlayerMode) : ServiceCmd()
data class SetCurrentTrackCmd(val trackId: String, val index: Int) : ServiceCmd()
data class UpdateMusicTrackCmd(val trackId: String, val index: Int) : ServiceCmd()
/**
 * Carries both the track's present index and its target nextIndex alongside the id.
 */
data class MoveTrackCmd(val trackId: String, val index: Int, val nextIndex: Int) : ServiceCmd()
data class RemoveFromTrackListCmd(val trackId: String, val index: Int) : ServiceCmd()
data class AddToCurrentTrackListCmd(val trackIds: ArrayList<String>) : ServiceCmd()
data class AddToTrackListAsNextCmd(val trackIds: ArrayList<String>) : ServiceCmd()
