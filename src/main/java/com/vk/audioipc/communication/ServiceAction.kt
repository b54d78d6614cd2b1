package com.vk.audioipc.communication

import java.io.Serializable

/** A message between the player client and the service: a request, its response or an event. */
abstract class ServiceAction(val cmd: ServiceCmd) : Serializable {
    /**
     * For example "Event(OnUnregisterOnServiceCmd)" for a command without its own toString.
     */
    override fun toString() = "${javaClass.simpleName}($cmd)"
}

/** What a [ServiceAction] carries. */
abstract class ServiceCmd : Serializable {
    override fun toString(): String = javaClass.simpleName
}
