/*
 * Chain links that wrap another ChainCall. NetworkAwaitChainCall and FrequentMethodCallsDetector
 * do their own step and then call the wrapped chain with the same args, returning its result.
 * TokenConfirmationHandlerChainCall only decides, for each failure, whether RetryChainCall tries
 * again.
 */
package com.vk.api.internal.chain

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Log
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall
import com.vk.api.sdk.chain.RetryChainCall
import com.vk.api.sdk.exceptions.VKApiExecutionException

/**
 * Holds the chain back until the device has a connected network.
 */
class NetworkAwaitChainCall<T>(manager: ApiManager, private val chain: ChainCall<out T>) : ChainCall<T>(manager) {

    @Suppress("DEPRECATION")
    override fun call(args: ChainArgs): T? {
        val connectivity = manager.config.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Checks once a second, blocking the calling thread with no time limit until a network
        // reports connected; a missing network counts as not connected.
        while (connectivity.activeNetworkInfo?.isConnected != true) {
            Thread.sleep(AWAIT_STEP_MS)
        }
        return chain.call(args)
    }

    companion object {
        private const val AWAIT_STEP_MS = 1000L
    }
}

/**
 * Asks for token confirmation when the server demands it (code 25) and retries once confirmed.
 */
class TokenConfirmationHandlerChainCall<T>(
    private val apiManager: ApiManager,
    retryCount: Int,
    chain: ChainCall<out T>
) : RetryChainCall<T>(apiManager, retryCount, chain) {

    override fun retry(e: VKApiExecutionException): Boolean {
        val provider = apiManager.confirmationInfoProvider
        // There is no retry unless the code is 25, a provider is set and the user confirmed. The
        // listener is told only after confirmation.
        if (e.code != TOKEN_CONFIRMATION || provider == null || !provider.confirmToken()) return false
        apiManager.credentialsChangeListener?.onCredentialsChanged()
        return true
    }

    companion object {
        const val TOKEN_CONFIRMATION = 25
    }
}

/**
 * Warns in the log when one method is called more often than [MAX_CALLS] times a second.
 */
class FrequentMethodCallsDetector<T>(
    manager: ApiManager,
    private val methodCall: VKMethodCall,
    private val chain: ChainCall<out T>
) : ChainCall<T>(manager) {

    override fun call(args: ChainArgs): T? {
        val now = SystemClock.elapsedRealtime()
        val count = synchronized(callTimes) {
            val times = callTimes.getOrPut(methodCall.method) { ArrayDeque() }
            times.addLast(now)
            // Times more than one second older than now are dropped, so the size counts calls in
            // the last second, this one included. The fourth call within a second logs a warning.
            while (now - times.first() > WINDOW_MS) times.removeFirst()
            times.size
        }
        if (count > MAX_CALLS) Log.w("ApiManager", "${methodCall.method} called $count times in ${WINDOW_MS}ms")
        return chain.call(args)
    }

    companion object {
        const val MAX_CALLS = 3
        private const val WINDOW_MS = 1000L
        /**
         * The map is shared by all instances and keyed by method name, which is why call guards it
         * with its lock.
         */
        private val callTimes = mutableMapOf<String, ArrayDeque<Long>>()
    }
}
