package com.vk.api.sdk.chain

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.exceptions.VKApiExecutionException

/**
 * Values that the steps of one chain hand to each other, such as a solved captcha.
 */
class ChainArgs {
    /**
     * The same ChainArgs is passed to every attempt, so values set here persist across retries.
     */
    var captchaSid: String? = null
    var captchaKey: String? = null
}

/**
 * One step of a call's chain.
 */
abstract class ChainCall<T>(val manager: VKApiManager) {
    /**
     * May return null. VKApiManager.executeChain rejects a null result.
     */
    abstract fun call(args: ChainArgs): T?
}

/**
 * Retries the chain, up to [retryCount] times, while [retry] takes the server's error as one to retry.
 */
abstract class RetryChainCall<T>(
    manager: VKApiManager,
    private val retryCount: Int,
    private val chain: ChainCall<out T>
) : ChainCall<T>(manager) {

    protected abstract fun retry(e: VKApiExecutionException): Boolean

    /**
     * Only VKApiExecutionException is retried. Any other exception propagates at once.
     */
    override fun call(args: ChainArgs): T? {
        var attempt = 0
        while (true) {
            try {
                return chain.call(args)
            } catch (e: VKApiExecutionException) {
                // With retryCount 3, attempts 0 to 3 may fail before the fourth failure is
                // rethrown. With retryCount 0 there is no retry. retry() is not consulted once the
                // count is exhausted.
                if (attempt++ >= retryCount || !retry(e)) throw e
            }
        }
    }
}

/**
 * Retries the chain while the server answers with an internal error (code 10).
 */
class InternalErrorRetryChainCall<T>(manager: VKApiManager, retryCount: Int, chain: ChainCall<out T>) :
    RetryChainCall<T>(manager, retryCount, chain) {

    /**
     * Any code other than 10 is rethrown to the outer step.
     */
    override fun retry(e: VKApiExecutionException) = e.code == INTERNAL_ERROR

    companion object {
        const val INTERNAL_ERROR = 10
    }
}

/**
 * Gives captcha (14) and validation (17) errors to the configured handler and retries when it
 * resolved them.
 */
class ValidationHandlerChainCall<T>(manager: VKApiManager, retryCount: Int, chain: ChainCall<out T>) :
    RetryChainCall<T>(manager, retryCount, chain) {

    override fun retry(e: VKApiExecutionException): Boolean {
        val handler = manager.config.validationHandler
        // Without a handler, errors 14 and 17 are rethrown like any other code.
        return (e.code == CAPTCHA || e.code == VALIDATION) && handler != null && handler.handle(e)
    }

    companion object {
        const val CAPTCHA = 14
        const val VALIDATION = 17
    }
}
