/*
 * Routes each action by its kind. Responses and events always go straight to their processors.
 * Requests reach their processor only between start and shutdown, and otherwise wait in arrival
 * order. Every method synchronizes on the dispatcher, so processors run while it holds its lock.
 */
package com.vk.audioipc.communication

import com.vk.audioipc.communication.commands.actions.Event
import com.vk.audioipc.communication.commands.actions.Response
import com.vk.audioipc.communication.model.commands.Request

/** Handles one kind of action. */
fun interface ActionProcessor {
    fun process(action: ServiceAction)
}

/**
 * Hands each action to the processor of its kind; requests wait in order until [start] and after [shutdown].
 */
class Dispatcher(
    private val requestProcessor: ActionProcessor,
    private val responseProcessor: ActionProcessor,
    private val eventProcessor: ActionProcessor
) {
    private val pending = ArrayList<ServiceAction>()
    private var started = false

    @Synchronized
    fun start() {
        started = true
        // The queue is copied and cleared before replay. Since started is already true, each
        // replayed request goes directly to the request processor, in its original order.
        val queued = ArrayList(pending)
        pending.clear()
        queued.forEach { process(it) }
    }

    @Synchronized
    fun shutdown() {
        // Later requests queue again until the next start. Requests already queued are kept.
        started = false
    }

    @Synchronized
    fun process(action: ServiceAction) {
        when (action) {
            is Request -> if (started) requestProcessor.process(action) else pending += action
            is Response -> responseProcessor.process(action)
            is Event -> eventProcessor.process(action)
        }
    }

    @Synchronized
    fun cancelAll() {
        pending.clear()
    }

    /**
     * Returns the queued requests and empties the queue, so they will not be replayed by a later
     * start.
     */
    @Synchronized
    fun getPendingActions(): List<ServiceAction> = ArrayList(pending).also { pending.clear() }
}

/** Builds a [Dispatcher] from its three processors. */
open class DispatcherFactory {
    private var requestProcessor: ActionProcessor? = null
    private var responseProcessor: ActionProcessor? = null
    private var eventProcessor: ActionProcessor? = null

    fun setRequestProcessor(processor: ActionProcessor) {
        requestProcessor = processor
    }

    fun setResponseProcessor(processor: ActionProcessor) {
        responseProcessor = processor
    }

    fun setEventProcessor(processor: ActionProcessor) {
        eventProcessor = processor
    }

    /**
     * Throws NullPointerException if any of the three processors was never set.
     */
    fun create() = Dispatcher(requestProcessor!!, responseProcessor!!, eventProcessor!!)
}
