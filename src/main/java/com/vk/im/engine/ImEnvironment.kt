package com.vk.im.engine

import com.vk.api.internal.ApiManager
import com.vk.im.engine.base.BaseImEngineCmd
import com.vk.im.engine.events.ImEvents
import com.vk.im.engine.internal.jobs.JobManager
import com.vk.im.engine.internal.storage.StorageManager
import io.reactivex.Scheduler

/**
 * What the engine's commands and jobs work with: storage, events, background jobs, the API and settings.
 */
class ImEnvironment(
    val apiManager: ApiManager,
    val config: ImConfig,
    val languageCode: String,
    jobScheduler: Scheduler
) {
    val storageManager = StorageManager()

    val events = ImEvents()

    /**
     * Declared last, so storage and events are already set when the job manager receives this
     * environment.
     */
    val jobManager = JobManager(this, jobScheduler)

    fun <T> execute(cmd: BaseImEngineCmd<T>): T = cmd.onExecute(this)
}
