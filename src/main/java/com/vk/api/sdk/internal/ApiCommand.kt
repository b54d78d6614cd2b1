package com.vk.api.sdk.internal

import com.vk.api.sdk.VKApiManager

/**
 * A unit of API work that may take several calls.
 */
abstract class ApiCommand<T> {

    /**
     * Runs onExecute directly on the calling thread, each time anew.
     */
    fun execute(manager: VKApiManager): T = onExecute(manager)

    protected abstract fun onExecute(manager: VKApiManager): T
}
