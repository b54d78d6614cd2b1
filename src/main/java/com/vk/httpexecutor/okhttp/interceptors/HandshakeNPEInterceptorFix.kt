package com.vk.httpexecutor.okhttp.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Turns a NullPointerException thrown during the TLS handshake into an IOException.
 */
object HandshakeNPEInterceptorFix : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            // Any NullPointerException from the rest of the chain comes out as an IOException,
            // which callers already handle.
            return chain.proceed(chain.request())
        } catch (e: NullPointerException) {
            throw IOException("Handshake failed", e)
        }
    }
}
