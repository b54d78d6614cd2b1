package com.vk.httpexecutor.api

import java.io.Closeable
import java.io.InputStream

/**
 * A response whose body the caller reads and then closes.
 */
class HttpResponse(
    val executorName: String,
    val protocol: HttpProtocol,
    val protocolVersion: String,
    val url: String,
    val statusCode: Int,
    val statusMessage: String,
    val headers: Map<String, List<String>>,
    val body: InputStream
) : Closeable {

    /**
     * Names match case-insensitively, and only the first value of the first matching entry is
     * returned. Gives null when the header is absent.
     */
    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    override fun close() = body.close()
}

/**
 * The protocol a response came over.
 */
enum class HttpProtocol {
    HTTP_1_0, HTTP_1_1, HTTP_2, QUIC, UNKNOWN
}

/**
 * Maps a protocol name such as "h2", "http/1.1" or "quic/1+spdy/3" to [HttpProtocol].
 */
fun String?.toHttpProtocol(): HttpProtocol {
    // Lowercased first, so "HTTP/1.1" and "H2" match too. A null name gives UNKNOWN.
    val name = this?.lowercase() ?: return HttpProtocol.UNKNOWN
    return when {
        name == "http/1.0" -> HttpProtocol.HTTP_1_0
        name == "http/1.1" -> HttpProtocol.HTTP_1_1
        name == "h2" || name == "h2_prior_knowledge" -> HttpProtocol.HTTP_2
        // A prefix match covers versioned names, so "quic/1+spdy/3" and "h3-29" both map to QUIC.
        name.startsWith("quic") || name.startsWith("h3") -> HttpProtocol.QUIC
        else -> HttpProtocol.UNKNOWN
    }
}
