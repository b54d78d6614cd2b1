/*
 * Sends one of two API methods, chosen by allow, with group_id as the only parameter.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand

/**
 * Allows or denies the community [groupId] to message the user.
 */
class MessagesFromGroupApiCmd(
    private val groupId: Int,
    private val allow: Boolean,
    private val awaitNetwork: Boolean
) : ApiCommand<Unit>() {

    override fun onExecute(manager: VKApiManager) {
        val method = if (allow) "messages.allowMessagesFromGroup" else "messages.denyMessagesFromGroup"
        // The parser ignores the body, so success is simply execute returning without an
        // exception.
        manager.execute(MethodCall(method, mapOf("group_id" to "$groupId"), awaitNetwork = awaitNetwork), VKApiResponseParser { })
    }
}
