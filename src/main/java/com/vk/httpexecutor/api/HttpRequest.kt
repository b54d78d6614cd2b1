package com.vk.httpexecutor.api

/**
 * One HTTP request as the executors send it.
 */
class HttpRequest(
    val url: String,
    val method: HttpMethod = HttpMethod.GET,
    val headers: Map<String, List<String>> = emptyMap(),
    val body: HttpRequestBody? = null
)

/**
 * HTTP verbs that the executors send.
 */
enum class HttpMethod(val methodName: String) {
    GET("GET"),
    POST("POST")
}

/**
 * A request body held in memory.
 */
class HttpRequestBody(val contentType: String, val content: ByteArray) {
    /**
     * Counts the bytes held in memory, so the length is always exact and never unknown.
     */
    val contentLength: Long get() = content.size.toLong()
}
