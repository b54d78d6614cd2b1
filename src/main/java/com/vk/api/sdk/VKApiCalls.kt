package com.vk.api.sdk

/**
 * One API method call: the method name and its form parameters.
 */
open class VKMethodCall(
    val method: String,
    val args: Map<String, String>,
    val version: String? = null,
    val retryCount: Int = 3
)

/**
 * A form POST to a full url outside the method endpoint, such as an upload server.
 */
open class VKHttpPostCall(
    val url: String,
    val args: Map<String, String>,
    val retryCount: Int = 3
)

/**
 * Turns a response body into the caller's result.
 */
fun interface VKApiResponseParser<T> {
    /**
     * Receives the raw body text that the executor returned.
     */
    fun parse(response: String): T
}

/**
 * Told how many bytes of an upload were sent.
 */
fun interface VKApiProgressListener {
    /**
     * Called after each chunk with the bytes sent so far, never before the first chunk.
     */
    fun onProgress(sent: Long, total: Long)
}
