package com.vk.audioipc.communication.commands.actions.cmds.service

import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.core.PlayerState

/** A client left the service. */
class OnUnregisterOnServiceCmd : ServiceCmd()

/** The player's whole state, sent on registration and sync. */
data class OnPlayerStateCmd(val state: PlayerState) : ServiceCmd()

/** A change of the player, with its state after the change. */
data class OnPlayerEventCmd(val kind: Kind, val state: PlayerState, val error: String? = null) : ServiceCmd() {

    /**
     * One kind per player callback. Only ERROR carries an error text; both error callbacks send
     * it.
     */
    enum class Kind {
        PLAY, PAUSE, STOP, CHANGE, COMPLETE, LIST, LIST_COMPLETE, SHUFFLE, REPEAT, PROGRESS, SPEED, MODE,
        BACKGROUND_TIME, BACKGROUND_TIME_OVER, ERROR
    }
}
