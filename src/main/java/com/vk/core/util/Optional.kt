package com.vk.core.util

/**
 * A value that may be absent, for streams that can't carry null.
 */
class Optional<T>(val value: T?) {
    /**
     * False for a null value, so an Optional of null stands for absence.
     */
    fun isPresent(): Boolean = value != null
}
