/*
 * Schedules each job after its delay and keeps it in pending until it starts, so cancel can stop
 * only the jobs that have not begun.
 */
package com.vk.im.engine.internal.jobs

import android.util.Log
import com.vk.im.engine.ImEnvironment
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Runs jobs on [scheduler], keeping those not yet finished so that they can be cancelled.
 */
class JobManager(private val env: ImEnvironment, private val scheduler: Scheduler) {

    private val pending = LinkedHashMap<ImJob, Disposable>()

    fun submit(job: ImJob) {
        val disposable = scheduler.scheduleDirect({
            // Removed as the job starts, so a running job is no longer found by cancel.
            synchronized(pending) { pending.remove(job) }
            try {
                job.onRun(env)
            } catch (e: Exception) {
                // A job's exception is logged and goes no further.
                Log.w(TAG, "$job failed", e)
            }
        }, job.delayMs, TimeUnit.MILLISECONDS)
        synchronized(pending) {
            // A disposable that already reports disposed is kept out of pending.
            if (!disposable.isDisposed) pending[job] = disposable
        }
    }

    fun cancel(reason: String = "", predicate: (ImJob) -> Boolean) {
        val cancelled = synchronized(pending) {
            // Removes and disposes every matching job under the lock and returns them for the log.
            pending.keys.filter(predicate).onEach { pending.remove(it)?.dispose() }
        }
        if (cancelled.isNotEmpty()) Log.d(TAG, "cancelled $cancelled $reason")
    }

    private companion object {
        const val TAG = "JobManager"
    }
}
