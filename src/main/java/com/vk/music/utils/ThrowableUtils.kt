package com.vk.music.utils

/** Describes player errors for the log and for the clients. */
class ThrowableUtils {

    /**
     * Walks the cause chain, outermost first, joined by " <- ".
     */
    fun describe(throwable: Throwable): String =
        generateSequence(throwable) { it.cause }.joinToString(" <- ") { "${it.javaClass.simpleName}: ${it.message}" }
}
