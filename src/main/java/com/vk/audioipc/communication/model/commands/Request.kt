package com.vk.audioipc.communication.model.commands

import android.os.Process
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd

/**
 * A command from the client of [packageName], running as [uid], which the receiving side sets from
 * the message's sender.
 */
class Request(val packageName: String, cmd: ServiceCmd) : ServiceAction(cmd) {
    var uid = Process.myUid()
        internal set
}
