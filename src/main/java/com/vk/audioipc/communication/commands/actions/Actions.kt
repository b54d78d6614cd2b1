package com.vk.audioipc.communication.commands.actions

import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd

/** The service's answer to the client that sent a request. */
class Response(cmd: ServiceCmd) : ServiceAction(cmd)

/** A change the service tells every client of. */
class Event(cmd: ServiceCmd) : ServiceAction(cmd)
