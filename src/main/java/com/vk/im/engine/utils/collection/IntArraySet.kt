package com.vk.im.engine.utils.collection

/**
 * A set of ints kept in the order they were first added.
 */
class IntArraySet : IntCollection {

    private val items = LinkedHashSet<Int>()

    fun add(item: Int) {
        // Adding a value already present keeps it at its first position.
        items.add(item)
    }

    override fun forEach(consumer: IntCollection.Consumer) = items.forEach { consumer.accept(it) }

    override fun toString(): String = items.joinToString(",")
}
