package com.vk.audioipc.communication.model.commands.service

import android.os.Messenger
import com.vk.audioipc.communication.ServiceCmd

/**
 * Registers a client; [messenger] receives the service's answers and travels beside the command, not in it.
 */
data class RegisterOnServiceCmd(
    val userId: Int,
    val appVersion: String,
    val packageName: String,
    @Transient var messenger: Messenger?,
    val fullVersion: String,
    val protocolVersion: Int,
    val minProtocolVersion: Int,
    val needSync: Boolean,
    val timePlayedInBackground: Long
) : ServiceCmd()

/**
 * Both this and SyncWithServiceCmd only ask for a fresh snapshot of the player state.
 */
data class CaptureServiceCmd(val packageName: String) : ServiceCmd()
data class SyncWithServiceCmd(val packageName: String) : ServiceCmd()
/**
 * Honoured only when packageName matches the request's own package.
 */
data class UnregisterOnServiceCmd(val packageName: String) : ServiceCmd()
