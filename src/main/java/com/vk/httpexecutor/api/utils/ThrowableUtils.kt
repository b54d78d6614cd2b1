package com.vk.httpexecutor.api.utils

import com.vk.httpexecutor.api.exceptions.CauseException

/**
 * Attaches the call site of a request to the error it failed with.
 */
object ThrowableUtils {

    fun attachCause(throwable: Throwable, cause: CauseException) {
        // Skipped when both are the same object, because a throwable cannot suppress itself.
        if (throwable !== cause) throwable.addSuppressed(cause)
    }
}
