/*
 * Builds and runs chains of ChainCall decorators on one shared, lazily created OkHttp executor.
 * Each entry point puts the request-specific call innermost, adds retry, validation,
 * token-confirmation or network-wait layers depending on the call's retryCount and awaitNetwork
 * flags, and ends in executeChain. executeChain runs the outermost layer with fresh ChainArgs and
 * passes on only interrupt, IO, API and web-auth exceptions, wrapping anything else in
 * VKApiException.
 */
package com.vk.api.internal

import com.vk.api.internal.chain.FrequentMethodCallsDetector
import com.vk.api.internal.chain.HttpUrlChainCall
import com.vk.api.internal.chain.InternalMethodChainCall
import com.vk.api.internal.chain.LongPollChainCall
import com.vk.api.internal.chain.NetworkAwaitChainCall
import com.vk.api.internal.chain.PingChainCall
import com.vk.api.internal.chain.ResumableUploadChainCall
import com.vk.api.internal.chain.TokenConfirmationHandlerChainCall
import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.internal.okhttp.InternalOkHttpMethodCall
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall
import com.vk.api.sdk.chain.InternalErrorRetryChainCall
import com.vk.api.sdk.chain.ValidationHandlerChainCall
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.api.VKWebAuthException
import java.io.IOException
import java.io.InterruptedIOException

class ApiManager(config: VKApiConfig) : VKAuthApiManager(config) {

    /**
     * Built from config on first access, so every chain made after that uses this same instance.
     */
    override val executor: InternalOkHttpExecutor by lazy { InternalOkHttpExecutor(config) }

    var confirmationInfoProvider: TokenConfirmationInfoProvider? = null

    var credentialsChangeListener: ApiCredentialsChangeListener? = null

    var profiler: ApiProfiler? = null



    private fun ping(call: PingCall): Boolean {
        return executeChain(PingChainCall(this, call))
    }

    /**
     * A null call throws before any chain is built. From the inside out the layers are: upload,
     * validation (always added), internal-error retry (only when retryCount > 0), and network wait
     * (only when awaitNetwork is set).
     */
    fun uploadResumable(call: ResumableUploadCall?, listener: VKApiProgressListener): ResumableUploadResult {
        if (call == null) throw IllegalArgumentException("call is null")
        var executor: ChainCall<ResumableUploadResult> = ResumableUploadChainCall(this, this.executor, call, listener)
        executor = ValidationHandlerChainCall(this, call.retryCount, executor)
        if (call.retryCount > 0) executor = InternalErrorRetryChainCall(this, call.retryCount, executor)
        val chain = if (call.awaitNetwork) NetworkAwaitChainCall(this, executor)
        else executor
        return executeChain(chain)
    }

    /**
     * Token confirmation wraps whatever the base class built. Network waiting applies only to this
     * module's HttpPostCall subtype, never to a plain VKHttpPostCall.
     */
    override fun <T> wrapPostChain(call: VKHttpPostCall, chain: ChainCall<out T>): ChainCall<T> {
        var executor: ChainCall<T> = super.wrapPostChain(call, chain)
        executor = TokenConfirmationHandlerChainCall(this, call.retryCount, executor)
        return if (call is HttpPostCall && call.awaitNetwork) NetworkAwaitChainCall(this, executor) else executor
    }

    /**
     * The frequent-call detector is the outer layer only while the detectFrequentCalls setting is
     * true when the chain is created.
     */
    override fun <T> createMethodChain(call: VKMethodCall, parser: VKApiResponseParser<T>): ChainCall<T> {
        val methodCallBuilder = InternalOkHttpMethodCall.Builder()
        methodCallBuilder.setMethodCall(call)
        val executor: ChainCall<T> = InternalMethodChainCall(this, this.executor, methodCallBuilder, config.deviceId.value, config.lang, parser)
        return if(config.detectFrequentCalls.value) FrequentMethodCallsDetector(this, call, executor) else executor
    }

    override fun <T> wrapMethodChain(call: VKMethodCall, chain: ChainCall<out T>): ChainCall<T> {
        var executor: ChainCall<T> = super.wrapMethodChain(call, chain)
        executor = TokenConfirmationHandlerChainCall(this, call.retryCount, executor)
        // Network waiting applies only to this module's MethodCall subtype with awaitNetwork set.
        return if (call is MethodCall && call.awaitNetwork) NetworkAwaitChainCall(this, executor) else executor
    }

    /**
     * Validation sits outside the network wait, while retry sits inside it. With retryCount 2 and
     * awaitNetwork true, the result is Validation(NetworkAwait(Retry(HttpUrl))). With retryCount 0
     * and awaitNetwork false, the bare HttpUrl call runs.
     */
    fun <T> executeHttpUrl(call: HttpUrlCall, parser: VKApiResponseParser<T>): T {
        var executor: ChainCall<T> = HttpUrlChainCall(this, this.executor, call, parser)
        if (call.retryCount != 0) executor = InternalErrorRetryChainCall(this, call.retryCount, executor)
        var chain = if (call.awaitNetwork) NetworkAwaitChainCall(this, executor) else executor
        if (call.retryCount != 0) chain = ValidationHandlerChainCall(this, call.retryCount, chain)
        return executeChain(chain)
    }

    /**
     * Long-poll calls get no retry or validation layers, only the optional network wait.
     */
    fun <T> executeLongPoll(call: LongPollCall, parser: VKApiResponseParser<T>): T {
        val executor: ChainCall<T> = LongPollChainCall(this, this.executor, call, parser)
        val chain = if (call.awaitNetwork) NetworkAwaitChainCall(this, executor) else executor
        return executeChain(chain)
    }

    override fun <T> executeChain(call: ChainCall<out T>): T {
        return try {
            // The !! sits inside the try, so a null chain result becomes a NullPointerException,
            // which ends up wrapped as "Internal module error".
            call.call(ChainArgs())!!
        } catch (e: Exception) {
            if (e is InterruptedException) {
                throw e
            } else if (e is InterruptedIOException) {
                // Thread.interrupted() also clears the flag. An IO timeout on an interrupted
                // thread surfaces as InterruptedException, and any other IO timeout is rethrown
                // unchanged.
                if (Thread.interrupted()) throw InterruptedException("request interrupted")
                else throw e
            } else if (e is IOException) {
                throw e
            } else if (e is VKApiException) {
                throw e
            } else if (e is VKWebAuthException) {
                throw e
            } else {
                throw VKApiException("Internal module error", e)
            }
        }
    }

    fun <T> execute(command: ApiCommand<T>): T {
        return command.execute(this)
    }

    fun executeAndIgnore(call: HttpUrlCall) {
        // The parser throws away the body and returns Unit, but errors from the chain still reach
        // the caller.
        executeHttpUrl(call, VKApiResponseParser { Unit })
    }

    /**
     * Any Throwable from the ping, including an Error, yields false. Otherwise the result is
     * whatever the ping chain returns.
     */
    fun isAvailable(): Boolean {
        return try {
            ping(PingCall())
        } catch (e: Throwable) {
            false
        }
    }
}
