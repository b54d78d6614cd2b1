package com.vk.core.util

import com.vk.log.L
import io.reactivex.functions.Consumer

/**
 * Rx helpers.
 */
object RxUtil {
    /** Logs the error of a stream whose failure needs no other handling. */
    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> = Consumer { L.error(it) }
}
