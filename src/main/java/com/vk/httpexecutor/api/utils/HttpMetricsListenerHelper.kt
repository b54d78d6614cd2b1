/*
 * Passes each finished call's metrics to every listener registered for one executor, tagging the
 * call with that executor.
 */
package com.vk.httpexecutor.api.utils

import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpMetricsListener
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpResponse
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands an executor's metrics to its listeners.
 */
class HttpMetricsListenerHelper(private val executor: HttpRequestExecutor) {

    /**
     * A copy-on-write list lets listeners be added while a dispatch is running. The running
     * dispatch iterates over a snapshot, so it does not see the new listener.
     */
    private val listeners = CopyOnWriteArrayList<HttpMetricsListener>()

    fun addListener(listener: HttpMetricsListener) {
        listeners += listener
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread. A listener that
     * throws stops the ones after it.
     */
    fun onMetricsCollected(request: HttpRequest, response: HttpResponse, metrics: HttpMetrics) {
        listeners.forEach { it.onMetricsCollected(executor, request, response, metrics) }
    }
}
