package com.vk.api.internal

import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.VKMethodCall
import java.io.File

/**
 * A method call that can wait for the network before it is sent.
 */
class MethodCall(
    method: String,
    args: Map<String, String>,
    version: String? = null,
    retryCount: Int = 3,
    val awaitNetwork: Boolean = false
) : VKMethodCall(method, args, version, retryCount)

/**
 * A post call that can wait for the network before it is sent.
 */
class HttpPostCall(url: String, args: Map<String, String>, retryCount: Int = 3, val awaitNetwork: Boolean = false) :
    VKHttpPostCall(url, args, retryCount)

/**
 * A GET of a full url whose body a parser reads.
 */
class HttpUrlCall(val url: String, val retryCount: Int = 0, val awaitNetwork: Boolean = false)

/**
 * One long-poll request to an events server.
 */
class LongPollCall(val url: String, val awaitNetwork: Boolean = true)

/**
 * A check that the API server answers.
 */
class PingCall

/**
 * A file sent in chunks, each with its Content-Range, so a broken upload can go on.
 */
class ResumableUploadCall(
    val url: String,
    val file: File,
    val retryCount: Int = 3,
    val awaitNetwork: Boolean = true,
    val chunkSize: Int = 512 * 1024
)

/**
 * The server's answer to the last chunk of an upload.
 */
class ResumableUploadResult(val response: String)

/**
 * Asks the user to confirm the token when the server demands it; returns true once confirmed.
 */
fun interface TokenConfirmationInfoProvider {
    /**
     * False leaves the error with the caller; true makes the chain repeat the call.
     */
    fun confirmToken(): Boolean
}

/**
 * Told when the token confirmation changed the credentials.
 */
fun interface ApiCredentialsChangeListener {
    /**
     * Called after a confirmed token and before the call is repeated.
     */
    fun onCredentialsChanged()
}

/**
 * Told how long each method call took.
 */
fun interface ApiProfiler {
    /**
     * Measures only the HTTP exchange, from nanoTime, not the parsing of the answer.
     */
    fun onMethodExecuted(method: String, durationMs: Long)
}
