package com.vk.im.engine.internal.jobs.groups

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.messages.MessagesFromGroupApiCmd
import com.vk.im.engine.internal.jobs.ImJob

/**
 * Sends the user's pending choice whether community [groupId] may message them. Once sent, the
 * stored community takes it; if the server refuses, the choice is dropped. Either way the pending
 * choice is cleared only if the user has not changed it since.
 */
class GroupCanSendAnyToMeChangeJob(val groupId: Int) : ImJob() {

    override fun onRun(env: ImEnvironment) {
        val groups = env.storageManager.groups
        val pending = groups.getCanSendToMePending(groupId) ?: return
        try {
            env.apiManager.execute(MessagesFromGroupApiCmd(groupId, pending.canSendAnyToMe, true))
            env.storageManager.transaction {
                // Reached only if the call did not throw. A throwing call skips this and goes
                // straight to finally.
                groups.get(groupId)?.let { groups.put(it.copy(canSendAnyToMe = pending.canSendAnyToMe)) }
            }
        } finally {
            env.storageManager.transaction {
                // Compared by value, so a newer choice stored while the call ran stays pending.
                if (groups.getCanSendToMePending(groupId) == pending) groups.removeCanSendToMePending(groupId)
            }
            // Sent whether the call succeeded or failed.
            env.events.notifyGroupChanged(null, groupId)
        }
    }
}
