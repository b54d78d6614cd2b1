package com.vk.api.sdk.exceptions

/**
 * A failure of the API layer that is neither an IO error nor an error answer of the server.
 */
open class VKApiException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * The server's error answer to a method call: its code and message.
 */
class VKApiExecutionException(
    /** The API error code. */
    val code: Int,
    val apiMethod: String,
    /** Whether the message is meant for the user. */
    val hasLocalizedMessage: Boolean,
    /** The server's message text. */
    val detailMessage: String
) : VKApiException(detailMessage)
