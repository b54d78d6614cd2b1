/*
 * Sends method calls, server pings and chunked resumable uploads over the inherited send path, so
 * every request here goes through the configured HTTP executor. An upload reads the file in order
 * and posts each chunk with a Content-Range and a Session-ID header, reporting progress after each
 * chunk. The nested builder merges a method call's own arguments with extra ones into the value
 * the executor sends.
 */
package com.vk.api.internal.okhttp

import com.vk.api.internal.ResumableUploadCall
import com.vk.api.internal.ResumableUploadResult
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.okhttp.OkHttpExecutor
import com.vk.httpexecutor.api.HttpMethod
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestBody
import java.io.IOException
import java.io.RandomAccessFile

/**
 * The app's executor: method calls plus pings and resumable uploads.
 */
class InternalOkHttpExecutor(config: VKApiConfig) : OkHttpExecutor(config) {

    /**
     * Any IOException gives false, including the one send throws for an HTTP status of 400 or
     * higher; other exceptions reach the caller.
     */
    fun ping(): Boolean = try {
        get(config.host)
        true
    } catch (e: IOException) {
        false
    }

    fun upload(call: ResumableUploadCall, listener: VKApiProgressListener): ResumableUploadResult {
        val total = call.file.length()
        var response = ""
        RandomAccessFile(call.file, "r").use { file ->
            var sent = 0L
            // The do-while sends at least one request, so an empty file still posts one zero-byte
            // chunk and then stops because sent stays 0.
            do {
                // Each chunk is chunkSize bytes except the last; for a 10-byte file and chunkSize
                // 4 the ranges are 0-3, 4-7 and 8-9.
                val chunk = ByteArray(minOf(call.chunkSize.toLong(), total - sent).toInt())
                file.readFully(chunk)
                val range = "bytes $sent-${sent + chunk.size - 1}/$total"
                val request = HttpRequest(call.url, HttpMethod.POST, body = HttpRequestBody("application/octet-stream", chunk))
                // Every chunk carries the file name as Session-ID, and only the response to the
                // last chunk is kept for the result.
                response = send(request, mapOf("Content-Range" to listOf(range), "Session-ID" to listOf(call.file.name)))
                sent += chunk.size
                listener.onProgress(sent, total)
            } while (sent < total)
        }
        return ResumableUploadResult(response)
    }
}

/**
 * A method call as the executor sends it.
 */
class InternalOkHttpMethodCall(val method: String, val args: Map<String, String>, val version: String?) {

    /**
     * Collects the call and the values added to it on the way.
     */
    class Builder {
        private var call: VKMethodCall? = null

        fun setMethodCall(call: VKMethodCall) = apply { this.call = call }

        fun build(extraArgs: Map<String, String>): InternalOkHttpMethodCall {
            val call = requireNotNull(call) { "method call not set" }
            // On a key found in both maps the value from extraArgs wins; build throws
            // IllegalArgumentException if setMethodCall was never called.
            return InternalOkHttpMethodCall(call.method, call.args + extraArgs, call.version)
        }
    }
}
