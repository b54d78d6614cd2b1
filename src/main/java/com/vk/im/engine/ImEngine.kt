package com.vk.im.engine

import com.vk.im.engine.base.BaseImEngineCmd
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Runs the engine's commands on [scheduler] against one [environment].
 */
class ImEngine(val environment: ImEnvironment, private val scheduler: Scheduler) {

    /**
     * The command runs on the scheduler only when the Single is subscribed, and once per
     * subscription.
     */
    fun <T : Any> submitSingle(cmd: BaseImEngineCmd<T>): Single<T> =
        Single.fromCallable { environment.execute(cmd) }.subscribeOn(scheduler)
}
