package com.vk.im.engine.models.messages

/**
 * A message; [vkId] is zero until the server has it.
 */
abstract class Msg(var localId: Int, val vkId: Int) {

    /**
     * Only a zero server id counts as local.
     */
    val isLocal: Boolean get() = vkId == 0
}
