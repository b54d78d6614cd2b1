package com.vk.httpexecutor.api

/**
 * Timings of one finished call, in milliseconds.
 */
data class HttpMetrics(
    val connectionType: String,
    val roaming: Boolean,
    val connectionFromPool: Boolean,
    val dns: Long,
    val tcpAndTls: Long,
    val request: Long,
    val response: Long
)

/**
 * Receives the metrics of every call an executor finishes.
 */
interface HttpMetricsListener {
    /**
     * Called for each call the executor finishes, with that call's timings.
     */
    fun onMetricsCollected(executor: HttpRequestExecutor, request: HttpRequest, response: HttpResponse, metrics: HttpMetrics)
}

/**
 * A host and port, such as one the executor gives QUIC hints for.
 */
data class Host(val host: String, val port: Int)
