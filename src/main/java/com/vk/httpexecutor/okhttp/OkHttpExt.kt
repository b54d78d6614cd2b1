/*
 * Maps HttpRequest headers and bodies onto an OkHttp Request.Builder, and maps OkHttp's Protocol
 * to HttpProtocol.
 */
package com.vk.httpexecutor.okhttp

import com.vk.httpexecutor.api.HttpProtocol
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.toHttpProtocol
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Each value of a header is added as its own header line.
 */
internal fun Request.Builder.applyHeaders(headers: Map<String, List<String>>) {
    for ((name, values) in headers) {
        values.forEach { addHeader(name, it) }
    }
}

internal fun Request.Builder.applyBody(request: HttpRequest) {
    val body = request.body
    // A request without a body passes null, so the method is sent with no body.
    method(request.method.methodName, body?.let { RequestBody.create(MediaType.parse(it.contentType), it.content) })
}

/**
 * Goes through the protocol's string name, such as "h2", and the shared String mapping.
 */
internal fun Protocol.toHttpProtocol(): HttpProtocol = toString().toHttpProtocol()
