package com.vk.core.concurrent

import java.util.concurrent.ThreadFactory
import kotlin.jvm.internal.Ref

/**
 * The counter is shared by reference, so factories holding the same IntRef continue one numbering
 * sequence.
 */
internal class IoThreadFactory(
        private val counter:Ref.IntRef
) : ThreadFactory
{
    // Names each thread with the current counter value, then advances the counter
    override fun newThread(runnable:Runnable):Thread = Thread(runnable, "vk-io-pool-thread-" + counter.element++)
}
