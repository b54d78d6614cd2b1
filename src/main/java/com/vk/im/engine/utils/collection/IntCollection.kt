package com.vk.im.engine.utils.collection

/**
 * A read-only collection of primitive ints that hands its items to a [Consumer].
 */
interface IntCollection {

    fun forEach(consumer: Consumer)

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface Consumer {
        fun accept(item: Int)
    }
}

/**
 * An [IntCollection] of the given values in their order, repeats kept.
 */
fun intListOf(vararg values: Int): IntCollection = object : IntCollection {
    // Order and repeats pass through as given.
    override fun forEach(consumer: IntCollection.Consumer) = values.forEach { consumer.accept(it) }
}
