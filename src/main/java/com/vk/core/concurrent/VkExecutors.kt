package com.vk.core.concurrent

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

/**
 * The app's shared thread pools as Rx schedulers, and a looper thread for callbacks that need one.
 */
object VkExecutors {

    private val io: Scheduler by lazy {
        Schedulers.from(Executors.newCachedThreadPool(IoThreadFactory(Ref.IntRef())))
    }

    private val background: Scheduler by lazy {
        // At least two threads even on one core: 1 core gives 2, 8 cores give 8.
        Schedulers.from(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors().coerceAtLeast(2)))
    }

    /**
     * The thread starts on first use and is never quit.
     */
    private val looper: HandlerThread by lazy { HandlerThread("vk-looper-thread").apply { start() } }

    @JvmStatic
    fun ioScheduler(): Scheduler = io

    @JvmStatic
    fun backgroundScheduler(): Scheduler = background

    @JvmStatic
    fun getLooperThread(): HandlerThread = looper
}
