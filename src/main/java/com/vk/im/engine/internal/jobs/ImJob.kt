package com.vk.im.engine.internal.jobs

import com.vk.im.engine.ImEnvironment

/**
 * Background work of the engine, run by [JobManager] after [delayMs].
 */
abstract class ImJob {

    /**
     * Zero runs the job as soon as the scheduler allows.
     */
    open val delayMs: Long = 0

    abstract fun onRun(env: ImEnvironment)
}
