package com.vk.api.sdk

import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall
import com.vk.api.sdk.chain.InternalErrorRetryChainCall
import com.vk.api.sdk.chain.ValidationHandlerChainCall
import com.vk.api.sdk.okhttp.OkHttpExecutor

/**
 * Runs API calls through a chain of steps (retry, validation, ...) that ends at the executor.
 */
abstract class VKApiManager(val config: VKApiConfig) {

    abstract val executor: OkHttpExecutor

    /**
     * Retries for internal errors wrap retries for validation, which wrap the call itself.
     */
    fun <T> execute(call: VKMethodCall, parser: VKApiResponseParser<T>): T = executeChain(wrapMethodChain(call, createMethodChain(call, parser)))

    /** The innermost step of a method call, which sends it. */
    protected abstract fun <T> createMethodChain(call: VKMethodCall, parser: VKApiResponseParser<T>): ChainCall<T>

    /** Wraps the steps that every method call passes. */
    protected open fun <T> wrapMethodChain(call: VKMethodCall, chain: ChainCall<out T>): ChainCall<T> =
        wrap(call.retryCount, chain)

    /** Wraps the steps that every post call passes. */
    protected open fun <T> wrapPostChain(call: VKHttpPostCall, chain: ChainCall<out T>): ChainCall<T> =
        wrap(call.retryCount, chain)

    /**
     * A chain that returns null makes this throw NullPointerException.
     */
    protected open fun <T> executeChain(call: ChainCall<out T>): T = call.call(ChainArgs())!!

    /**
     * Each layer counts its retries separately. With retryCount 3 the inner step can run up to 4 ×
     * 4 = 16 times.
     */
    private fun <T> wrap(retryCount: Int, call: ChainCall<out T>): ChainCall<T> =
        InternalErrorRetryChainCall(this, retryCount, ValidationHandlerChainCall(this, retryCount, call))
}
