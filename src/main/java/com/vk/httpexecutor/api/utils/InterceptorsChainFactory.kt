/*
 * Builds the chain that passes a request through the interceptors in list order. Each proceed call
 * creates the next link, so each interceptor can hand a changed request on. The last interceptor
 * must answer without proceeding.
 */
package com.vk.httpexecutor.api.utils

import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.api.HttpResponse

/**
 * Builds the chain that runs interceptors in order; the last one must answer without proceeding.
 */
object InterceptorsChainFactory {

    /**
     * Starts at index 0. Example with two interceptors: proceed runs interceptor 0 with a chain at
     * 1. If it proceeds, interceptor 1 runs with a chain at 2. A proceed from there fails the
     * check.
     */
    fun create(
        requestExecutor: HttpRequestExecutor,
        request: HttpRequest,
        interceptors: List<HttpRequestInterceptor>
    ): HttpRequestInterceptor.Chain = RealChain(requestExecutor, request, interceptors, 0)

    private class RealChain(
        private val requestExecutor: HttpRequestExecutor,
        private val request: HttpRequest,
        private val interceptors: List<HttpRequestInterceptor>,
        private val index: Int
    ) : HttpRequestInterceptor.Chain {

        override fun request() = request

        override fun proceed(request: HttpRequest): HttpResponse {
            // Throws IllegalStateException naming the URL when an interceptor proceeds past the
            // end of the list.
            check(index < interceptors.size) { "No interceptor answered ${request.url}" }
            // The new link carries the request passed to proceed, not this link's request, so
            // rewrites reach later interceptors.
            val next = RealChain(requestExecutor, request, interceptors, index + 1)
            return interceptors[index].intercept(requestExecutor, next)
        }
    }
}
