package com.vk.api.sdk.chain

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.exceptions.VKApiExecutionException

/**
 * Values that the steps of one chain hand to each other, such as a solved captcha.
 */
class ChainArgs {
    var captchaSid: String? = null
    var captchaKey: String? = null
}

/**
 * One step of a call's chain.
 */
abstract class ChainCall<T>(val manager: VKApiManager) {
    abstract fun call(args: ChainArgs): T?
}

/**
 * Retries the chain while the server answers with an internal error (code 10).
 */
class InternalErrorRetryChainCall<T>(
    manager: VKApiManager,
    private val retryCount: Int,
    private val chain: ChainCall<out T>
) : ChainCall<T>(manager) {

    override fun call(args: ChainArgs): T? {
        var attempt = 0
        while (true) {
            try {
                return chain.call(args)
            } catch (e: VKApiExecutionException) {
                if (e.d() != INTERNAL_ERROR || attempt++ >= retryCount) throw e
            }
        }
    }

    companion object {
        const val INTERNAL_ERROR = 10
    }
}

/**
 * Gives captcha (14) and validation (17) errors to the configured handler and retries when it
 * resolved them.
 */
class ValidationHandlerChainCall<T>(
    manager: VKApiManager,
    private val retryCount: Int,
    private val chain: ChainCall<out T>
) : ChainCall<T>(manager) {

    override fun call(args: ChainArgs): T? {
        var attempt = 0
        while (true) {
            try {
                return chain.call(args)
            } catch (e: VKApiExecutionException) {
                val handler = manager.config.validationHandler
                val handled = e.d() == CAPTCHA || e.d() == VALIDATION
                if (!handled || handler == null || attempt++ >= retryCount || !handler.handle(e)) throw e
            }
        }
    }

    companion object {
        const val CAPTCHA = 14
        const val VALIDATION = 17
    }
}
