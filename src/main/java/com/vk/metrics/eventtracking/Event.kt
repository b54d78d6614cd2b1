/*
 * An event carries only a name, which is set through Builder and fixed once build creates the
 * event.
 */
package com.vk.metrics.eventtracking

/**
 * A named event for [VkTracker].
 */
class Event private constructor(val name: String) {

    class Builder {
        private var name = ""

        fun name(name: String): Builder = apply { this.name = name }

        fun build(): Event = Event(name)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
