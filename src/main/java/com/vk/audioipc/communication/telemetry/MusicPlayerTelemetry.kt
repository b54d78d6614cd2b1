/*
 * Gate for the player service's logging. Client lists are logged at NORMAL and VERBOSE, each
 * action only at VERBOSE, and crashes at every level, NONE included.
 */
package com.vk.audioipc.communication.telemetry

import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceBinderClient
import com.vk.audioipc.core.configuration.MusicPlayerLoggingLevel
import com.vk.music.logger.MusicLogger

/** Logs what the player service does, as much as [level] asks. */
class MusicPlayerTelemetry(private val level: MusicPlayerLoggingLevel) {

    fun onClientsChanged(clients: Collection<ServiceBinderClient>) {
        // Logs only the clients' package names, not the client objects.
        if (level != MusicPlayerLoggingLevel.NONE) MusicLogger.info("clients: ", clients.map { it.packageName })
    }

    fun onAction(action: ServiceAction) {
        if (level == MusicPlayerLoggingLevel.VERBOSE) MusicLogger.d("action: ", action)
    }

    fun onCrash(thread: Thread, e: Throwable) {
        MusicLogger.warn("crash on ", thread.name)
        MusicLogger.e(e)
    }
}
