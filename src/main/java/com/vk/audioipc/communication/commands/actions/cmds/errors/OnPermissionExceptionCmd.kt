package com.vk.audioipc.communication.commands.actions.cmds.errors

import com.vk.audioipc.communication.ServiceCmd

/** The service refused the client. */
data class OnPermissionExceptionCmd(val message: String) : ServiceCmd()
