package com.vk.httpexecutor.okhttp.interceptors

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.Response
import java.net.SocketTimeoutException

/**
 * Drops the pooled connections after a socket timeout, so the next call does not reuse a dead one.
 */
class SocketTimeoutInterceptorFix(private val connectionPool: ConnectionPool) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: SocketTimeoutException) {
            // Idle pooled connections are evicted first, and the timeout is then rethrown to the
            // caller unchanged.
            connectionPool.evictAll()
            throw e
        }
    }
}
