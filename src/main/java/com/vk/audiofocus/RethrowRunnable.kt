package com.vk.audiofocus

// Rethrows the given throwable on whichever thread runs it.
internal class RethrowRunnable(private val throwable: Throwable): Runnable {
    override fun run() {
        // The same object is thrown, so its original stack trace stays.
        throw throwable
    }

}
