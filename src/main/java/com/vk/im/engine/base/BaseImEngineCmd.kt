package com.vk.im.engine.base

import com.vk.im.engine.ImEnvironment

/**
 * A command of the engine: one unit of work on its storage, API, jobs and events.
 */
abstract class BaseImEngineCmd<T> {

    /**
     * Called by the environment's execute, on whatever thread runs it.
     */
    abstract fun onExecute(env: ImEnvironment): T
}
