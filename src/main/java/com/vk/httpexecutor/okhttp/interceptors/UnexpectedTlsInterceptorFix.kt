package com.vk.httpexecutor.okhttp.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Turns OkHttp's "Unexpected TLS version" crash into an IOException that callers handle.
 */
object UnexpectedTlsInterceptorFix : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IllegalArgumentException) {
            // Only messages that mention TLS are wrapped. Any other IllegalArgumentException is
            // rethrown unchanged.
            if (e.message?.contains("TLS") == true) throw IOException(e)
            throw e
        }
    }
}
