package com.vk.api.sdk.exceptions

/**
 * A failure of the API layer that is neither an IO error nor an error answer of the server.
 */
open class VKApiException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * The server's error answer to a method call: its code and message.
 */
class VKApiExecutionException(
    private val code: Int,
    val apiMethod: String,
    private val hasLocalizedMessage: Boolean,
    private val detailMessage: String
) : VKApiException(detailMessage) {

    /** The API error code. */
    fun d() = code

    /** The server's message text. */
    fun e() = detailMessage

    /** Whether the message is meant for the user. */
    fun i() = hasLocalizedMessage
}
