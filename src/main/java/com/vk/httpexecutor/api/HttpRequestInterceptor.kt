package com.vk.httpexecutor.api

/**
 * Sees every request of an executor; calls [Chain.proceed] to pass it on.
 */
interface HttpRequestInterceptor {

    /**
     * Returns either what Chain.proceed gives back or an answer of its own, without proceeding.
     */
    fun intercept(requestExecutor: HttpRequestExecutor, chain: Chain): HttpResponse

    /**
     * The rest of the interceptors after the current one.
     */
    interface Chain {
        fun request(): HttpRequest
        fun proceed(request: HttpRequest): HttpResponse
    }
}
