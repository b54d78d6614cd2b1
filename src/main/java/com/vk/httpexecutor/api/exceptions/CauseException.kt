package com.vk.httpexecutor.api.exceptions

/**
 * Records where a request was issued, so that a failure on an executor thread shows the call site.
 */
class CauseException(cause: Throwable? = null) : Exception("The request was issued here", cause)
