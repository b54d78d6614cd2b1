/*
 * Turns API calls into HTTP requests on the configured executor and returns the response body as
 * text. Method calls and posts become URL-encoded form bodies, gets carry no body, and all of them
 * go through send, which reads the body and raises IOException for error statuses.
 */
package com.vk.api.sdk.okhttp

import com.vk.api.sdk.VKApiConfig
import com.vk.httpexecutor.api.HttpMethod
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestBody
import com.vk.httpexecutor.api.exceptions.CauseException
import java.io.IOException
import java.net.URLEncoder

/**
 * Sends API calls over the configured HTTP executor: a method call is a form POST to
 * {host}/method/{name}.
 */
open class OkHttpExecutor(protected val config: VKApiConfig) {

    fun executeMethod(method: String, args: Map<String, String>): String =
        post("${config.host}/method/$method", args)

    fun post(url: String, args: Map<String, String>): String {
        // Keys and values are encoded one by one, so "a b" is sent as "a+b" and an "&" inside a
        // value cannot split the form.
        val form = args.entries.joinToString("&") { "${encode(it.key)}=${encode(it.value)}" }
        return send(HttpRequest(url, HttpMethod.POST, body = HttpRequestBody(FORM, form.toByteArray())))
    }

    fun get(url: String): String = send(HttpRequest(url))

    protected fun send(request: HttpRequest, headers: Map<String, List<String>> = emptyMap()): String {
        // A new request is built only when headers are given; with none the caller's request is
        // sent unchanged.
        val withHeaders = if (headers.isEmpty()) request else HttpRequest(request.url, request.method, headers, request.body)
        config.httpExecutor.execute(withHeaders, CauseException()).use { response ->
            val text = response.body.readBytes().toString(Charsets.UTF_8)
            if (response.statusCode >= 400) throw IOException("HTTP ${response.statusCode} from ${request.url}")
            return text
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val FORM = "application/x-www-form-urlencoded; charset=utf-8"
    }
}
