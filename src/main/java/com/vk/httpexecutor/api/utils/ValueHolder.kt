package com.vk.httpexecutor.api.utils

/**
 * A value shared between threads.
 */
class ValueHolder<T>(@Volatile var value: T) {

    /**
     * Volatile makes a set visible to other threads. A get followed by a set is not atomic.
     */
    fun get(): T = value

    fun set(value: T) {
        this.value = value
    }
}
